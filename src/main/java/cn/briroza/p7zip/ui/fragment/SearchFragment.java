/*
 * Searches a directory tree by file name. startSearch cancels any running FileScanTask, lowercases
 * the query, resets items and seenPaths, and starts a new scan whose messages reach handler on the
 * thread that created the fragment. Each new path whose name contains the query is appended and
 * inserted into the SearchResultAdapter, so results appear while the scan runs. A tap hands the
 * file to the storage fragment of a NavigationDrawerActivity host.
 */
package cn.briroza.p7zip.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.entity.ItemBean;
import cn.briroza.p7zip.ui.activity.NavigationDrawerActivity;
import cn.briroza.p7zip.utils.FileScanTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 搜索结果：在指定目录树中查找文件名包含关键字（不区分大小写）的文件
 */
public class SearchFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * A value of 1 or less gives a vertical list; more gives a grid with that many columns.
     */
    private int columnCount = 1;
    private OnSearchInteractionListener listener;
    private AppCompatActivity activity;
    private SearchResultAdapter adapter;
    /**
     * Passed to the adapter. handler appends to it, and click positions index into it.
     */
    public final List<ItemBean> items = new ArrayList<>();
    /**
     * 已处理的路径（文件夹会被扫描结果报告两次）
     */
    private final Set<String> seenPaths = new HashSet<>();
    /**
     * Stored in lowercase by startSearch. The empty default matches every name, since contains("")
     * is true.
     */
    private String query = "";
    /**
     * Kept so the next startSearch can cancel it.
     */
    private FileScanTask scanTask;

    /**
     * Reacts to scan messages by their what value. 2 carries one path to test, 1 shows an
     * invalid-file toast, and 0 shows the result count.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: {
                    String path = (String) msg.obj;
                    File file = new File(path);
                    // seenPaths.add returns false for a repeat, so each path is tested and listed
                    // at most once. Both sides are lowercased with the default locale. Example:
                    // the query "Zip" becomes "zip" and matches "Backup.ZIP".
                    if (seenPaths.add(path) && file.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                        items.add(new ItemBean(file, false));
                        // Notifies only the new last row rather than redrawing the whole list.
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                    break;
                }
                case 1:
                    Toast.makeText(activity, getString(R.string.invalid_file), Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    // Example: with 3 results the count format receives 3; with none, the
                    // no-result text is shown.
                    String tip = items.isEmpty() ? getString(R.string.search_no_result)
                            : String.format(Locale.CHINA, getString(R.string.search_result_format), items.size());
                    Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public SearchFragment() {
    }

    public static SearchFragment newInstance(int columnCount) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSearchInteractionListener) {
            listener = (OnSearchInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSearchInteractionListener");
        }
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, which the columnCount <= 1 check treats as
            // a list.
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_search_list, container, false);
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(activity, columnCount));
        }
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        adapter = new SearchResultAdapter(activity, items);
        recyclerView.setAdapter(adapter);
        // 点击结果交给存储页打开；文件夹先像返回键那样关闭搜索，才能在存储页上看到
        adapter.setItemClickListener(position -> {
            // Clicks from any other host are ignored.
            if (activity instanceof NavigationDrawerActivity) {
                File file = items.get(position).getFile();
                if (file.isDirectory()) {
                    activity.onBackPressed();
                }
                ((NavigationDrawerActivity) activity).getStorageFragment().click(file);
            }
        });
        return recyclerView;
    }

    /**
     * 开始搜索
     *
     * @param dirPath 搜索的目录
     * @param query   关键字
     */
    public void startSearch(String dirPath, String query) {
        // Cancelling with true also interrupts the thread running the previous scan.
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        // Uses the same default locale as the name lowercasing in handler, so case is ignored the
        // same way on both sides.
        this.query = query.toLowerCase(Locale.getDefault());
        items.clear();
        // Cleared together with items, so paths from the previous search can be listed again.
        seenPaths.clear();
        // adapter is created in onCreateView, so startSearch must be called after the view exists.
        adapter.notifyDataSetChanged();
        // A fresh task is created each time, because an AsyncTask can be executed only once.
        scanTask = new FileScanTask(handler);
        scanTask.execute(dirPath);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * 宿主Activity必须实现此接口
     */
    public interface OnSearchInteractionListener {
    }
}
