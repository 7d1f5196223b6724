/*
 * Shows the images of one folder in a three-column grid. newInstance stores the folder path in the
 * arguments. onCreate lists that folder's direct files and keeps those FileIcons treats as images.
 * onCreateView binds the list to an ImageAdapter whose taps open the file through FileIntents.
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

import cn.briroza.fileicon.FileIcons;
import cn.briroza.p7zip.R;
import cn.briroza.p7zip.utils.FileIntents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格：显示一个文件夹中的图片，每行3张
 */
public class GridImageFragment extends Fragment {

    private static final String ARG_DIR = "dir";
    private OnImageInteractionListener listener;
    private AppCompatActivity activity;
    /**
     * Passed to the adapter; click positions are used as indexes into this list.
     */
    public final List<File> files = new ArrayList<>();

    public GridImageFragment() {
    }

    public static GridImageFragment newInstance(String dirPath) {
        GridImageFragment fragment = new GridImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DIR, dirPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnImageInteractionListener) {
            listener = (OnImageInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnImageInteractionListener");
        }
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first, so a recreated fragment does not keep files from an earlier onCreate.
        files.clear();
        // The arguments must hold ARG_DIR, so the fragment has to be created through newInstance.
        // listFiles returns null when the path is not a directory or cannot be read, which leaves
        // the grid empty.
        File[] list = new File(getArguments().getString(ARG_DIR)).listFiles();
        if (list != null) {
            for (File file : list) {
                // Only direct children are taken, and subfolders are not entered. The order is
                // whatever listFiles returns.
                if (file.isFile() && FileIcons.isImageFile(file.getAbsolutePath())) {
                    files.add(file);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_grid_image, container, false);
        // Three columns, one image file per cell.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        ImageAdapter adapter = new ImageAdapter(activity, files);
        recyclerView.setAdapter(adapter);
        adapter.setActionListener(new ImageAdapter.OnImageActionListener() {
            @Override
            public void onItemClick(int position) {
                // Example: tapping the third cell opens files.get(2) with the intent FileIntents
                // builds for its absolute path.
                startActivity(FileIntents.createOpenIntent(activity, files.get(position).getAbsolutePath()));
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Returning false leaves the long press unhandled.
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
    public interface OnImageInteractionListener {
    }
}
