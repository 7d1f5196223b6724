/*
 * Lists picture folders. onCreate asks FileCategoryHelper for all picture paths and keeps the
 * first file seen in each parent folder. onCreateView shows those representative files in a
 * three-column PictureAdapter grid. Tapping a cell asks the parent CategoryFragment to push a
 * GridImageFragment for that folder, titled with the folder name.
 */
package cn.briroza.p7zip.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.utils.FileCategoryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片文件夹：每个含图片的文件夹一格（每行3个），显示其第一张图片
 */
public class PictureFragment extends Fragment {

    private OnFolderInteractionListener listener;
    private AppCompatActivity activity;
    /**
     * 每个文件夹的第一张图片
     */
    public final List<File> files = new ArrayList<>();

    public PictureFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFolderInteractionListener) {
            listener = (OnFolderInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFolderInteractionListener");
        }
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 按所在文件夹分组
        Map<String, File> folders = new LinkedHashMap<>();
        // Uses the activity set in onAttach, which runs before onCreate. Because the map is keyed
        // by parent path in insertion order, folders appear in the order of their first picture in
        // the query results.
        for (String path : new FileCategoryHelper(activity).queryFilePaths(FileCategoryHelper.FileCategory.Picture)) {
            File file = new File(path);
            // Example: a/1.jpg, b/2.jpg, a/3.jpg give two entries, a to 1.jpg and b to 2.jpg.
            // a/3.jpg is skipped because a is already a key.
            if (!folders.containsKey(file.getParent())) {
                folders.put(file.getParent(), file);
            }
        }
        files.clear();
        files.addAll(folders.values());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_picture_list, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        PictureAdapter adapter = new PictureAdapter(activity, files);
        recyclerView.setAdapter(adapter);
        adapter.setActionListener(new PictureAdapter.OnPictureActionListener() {
            @Override
            public void onItemClick(int position) {
                // Goes from the representative file back to its folder, so the grid shows every
                // image in it. The cast below requires this fragment to be a child of
                // CategoryFragment, as openCategory arranges.
                File folder = files.get(position).getParentFile();
                ((CategoryFragment) getParentFragment()).openPage(
                        GridImageFragment.newInstance(folder.getAbsolutePath()), folder.getName());
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Long presses are left unhandled.
                return false;
            }
        });
        return recyclerView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * 宿主Activity必须实现此接口
     */
    public interface OnFolderInteractionListener {
    }
}
