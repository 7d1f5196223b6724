/*
 * Lists recently modified files. onCreateView calls loadRecentFiles, which queries the MediaStore
 * files table for paths newest first and keeps up to maxCount that exist as regular files, then
 * binds them to a RecentFilesAdapter. A scroll listener pauses the adapter's images while the list
 * moves and rebinds all rows when it stops. A tap opens the file through FileIntents.
 */
package cn.briroza.p7zip.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.entity.RecentItemBean;
import cn.briroza.p7zip.utils.FileIntents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 最近文件：外部存储中最新修改的文件（不含文件夹），按时间倒序
 */
public class RecentFileFragment extends Fragment {

    /**
     * 最多显示的文件数
     */
    private final int maxCount = 100;
    private OnFileInteractionListener listener;
    private AppCompatActivity activity;
    private RecentFilesAdapter adapter;
    /**
     * Filled by loadRecentFiles on each onCreateView and passed to the adapter; click positions
     * index into it.
     */
    public final List<RecentItemBean> items = new ArrayList<>();

    public RecentFileFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFileInteractionListener) {
            listener = (OnFileInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFileInteractionListener");
        }
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }

    /**
     * 从媒体库的文件表中按修改时间倒序读取文件
     */
    private void loadRecentFiles() {
        // Cleared first, so a rebuilt view does not append to an earlier result.
        items.clear();
        Uri uri = MediaStore.Files.getContentUri("external");
        // Only the DATA column is requested, which is why column index 0 below holds the path.
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        // Ordering by DATE_MODIFIED descending in the query means reading rows in order gives the
        // newest first.
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        // A null cursor leaves the list empty.
        if (cursor == null) {
            return;
        }
        // The size check stops reading once 100 files are kept, but skipped rows do not count
        // toward it. Example: if 30 of the rows read are folders, about 130 rows are read.
        while (cursor.moveToNext() && items.size() < maxCount) {
            String path = cursor.getString(0);
            // 跳过文件夹和已不存在的文件
            if (path != null && new File(path).isFile()) {
                items.add(new RecentItemBean(new File(path)));
            }
        }
        // Closed once reading stops, whether by the cap or the end of the rows.
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recent_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Runs synchronously before the adapter is created, so the adapter starts with the full
        // list.
        loadRecentFiles();
        adapter = new RecentFilesAdapter(activity, items);
        recyclerView.setAdapter(adapter);
        // 滚动时暂停加载预览，停止后重新绑定
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When scrolling stops, images are resumed and notifyDataSetChanged rebinds every
                // row. Any other state, dragging or settling, pauses them.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.setImagesPaused(false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setImagesPaused(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter.setItemListener(new RecentFilesAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                startActivity(FileIntents.createOpenIntent(activity, items.get(position).getFile().getAbsolutePath()));
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Long presses are left unhandled.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * 宿主Activity必须实现此接口
     */
    public interface OnFileInteractionListener {
    }
}
