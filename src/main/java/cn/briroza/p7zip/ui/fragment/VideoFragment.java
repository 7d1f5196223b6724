/*
 * Lists each video the MediaStore reports on external storage and plays one when it is tapped.
 * onCreate reads the column count argument and, if storage is mounted, fills files with each row's
 * DATA path. onCreateView hands that list to a VideoListAdapter in a linear or grid layout. A tap
 * starts VideoPlayerActivity with the file path in the "url" extra; a long press only shows a
 * toast. onCreate relies on onAttach, which runs first, having set activity.
 */
package cn.briroza.p7zip.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import cn.briroza.videoplayer.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class VideoFragment extends Fragment {

    /**
     * Arguments key under which newInstance stores the column count.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1, a single-column list, when no arguments are given.
     */
    private int columnCount = 1;
    private OnListFragmentInteractionListener listener;
    private AppCompatActivity activity;
    private VideoListAdapter adapter;
    /**
     * final, so the same list object is passed to the adapter and indexed by click positions.
     */
    public final ArrayList<File> files= new ArrayList<>();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VideoFragment() {
    }

    public static VideoFragment newInstance(int columnCount) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        // Storing the count in arguments lets it survive the fragment manager re-creating the
        // fragment.
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

     @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener or attaching throws; activity stays null unless the
        // host is an AppCompatActivity.
        if (context instanceof OnListFragmentInteractionListener) {
                listener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        String state = Environment.getExternalStorageState();
        // When storage is not mounted, files is left untouched and the list starts empty.
        if (state.equals(Environment.MEDIA_MOUNTED)){
            // Query the media store for all videos on external storage
            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // The null projection returns all columns; the null selection returns every row.
            Cursor cursor = activity.getApplicationContext().getContentResolver().query(videoUri,null,null, null,null);
            // A null cursor leaves files as it was.
            if (cursor == null){
                return;
            }
            // The list is cleared only after a cursor is obtained, so re-creating the fragment
            // does not duplicate entries.
            files.clear();
            while (cursor.moveToNext()){
                // getColumnIndexOrThrow throws IllegalArgumentException if the result has no DATA
                // column.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                files.add(new File(path));
            }

            cursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // A count of 0 or 1 gives a vertical list; 3, for example, gives a three-column grid.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            recyclerView.addItemDecoration(new DividerItemDecoration(activity,DividerItemDecoration.VERTICAL));
            adapter = new VideoListAdapter(activity, files);
            recyclerView.setAdapter(adapter);

            adapter.setItemClickListener(new VideoListAdapter.VideoItemListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(activity, VideoPlayerActivity.class);
                    // The player receives the path under the "url" extra key.
                    intent.putExtra("url", files.get(position).getAbsolutePath());
                    activity.startActivity(intent);
                }

                @Override
                public boolean onItemLongClick(int position) {
                    Toast.makeText(activity, "onLongClick:" + position , Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long press unconsumed after the toast.
                    return false;
                }
            });
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference so the detached fragment no longer holds it.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnListFragmentInteractionListener {
    }
}
