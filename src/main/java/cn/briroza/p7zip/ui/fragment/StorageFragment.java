/*
 * Browses storage as a stack of directory lists with a horizontal breadcrumb of the current
 * directory's ancestors above them. Browsing starts at the external storage root. onCreateView
 * builds the breadcrumb and pushes the first FileListFragment. Each directory opened later through
 * click or addFragment sets mDirectory, rebuilds the shared pathList and pushes a new child
 * fragment onto the child back stack. Any helper that uses the child FragmentManager checks
 * isAdded first and fetches the manager lazily.
 */
package cn.briroza.p7zip.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.entity.Bean;
import cn.briroza.p7zip.utils.FileIntents;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageFragment extends Fragment implements Serializable {

    private AppCompatActivity activity;
    private OnFragmentInteractionListener mListener;
    private RecyclerView pathRecycleView;
    private PathAdapter pathRecycleViewAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Shared by reference with PathAdapter. It is cleared and refilled in place, so the adapter
     * sees new contents after notifyDataSetChanged.
     */
    private List<File> pathList = new ArrayList<>();
    /**
     * Cursor for buildPathList's walk upward; moveToParent advances it.
     */
    private File tempDirectory;
    /**
     * The starting directory until setDirectory replaces it.
     */
    private File mDirectory = Environment.getExternalStorageDirectory();
    private FragmentManager supportFragmentManager;

    public StorageFragment() {
        // Required empty public constructor
    }

    /**
     * Walks upward from the current directory until there is no parent, then reverses the list.
     * For /storage/emulated/0 this gives [/, /storage, /storage/emulated, /storage/emulated/0]. If
     * the directory is null, the list stays empty.
     */
    private void buildPathList(){
        tempDirectory = getDirectory();
        pathList.clear();
        do {
            if (null != tempDirectory){
                pathList.add(tempDirectory);
            }
        } while (moveToParent(tempDirectory));
        Collections.reverse(pathList);
    }

    private void initPathView(View view){
        pathRecycleView = view.findViewById(R.id.file_path_recycle_view);
        linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pathRecycleView.setLayoutManager(linearLayoutManager);
        pathRecycleViewAdapter = new PathAdapter(activity, pathList);
        pathRecycleView.setAdapter(pathRecycleViewAdapter);

        // Runs inside onCreateView, when isAdded is already true, so the first list is pushed at
        // once.
        addFragment(mDirectory);
    }

    /**
     * Advances tempDirectory as a side effect. Returning false at the top of the tree ends
     * buildPathList's loop.
     */
    private boolean moveToParent(File file){
        if (null != file && null != file.getParentFile()){
            tempDirectory = file.getParentFile();
            return true;
        }
        return false;
    }

    public static StorageFragment newInstance() {
        StorageFragment fragment = new StorageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A fragment that is already added is only shown. A new one is added under name and put on the
     * back stack so popFragment can return to the previous list. commitAllowingStateLoss keeps the
     * commit from throwing if the host's state is already saved.
     */
    public void addFragment(int container, Fragment fragment, String name) {
        if (!isAdded()) {
            return;
        }
        if (supportFragmentManager == null) {
            supportFragmentManager = getChildFragmentManager();
        }
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(container, fragment, name);
            ft.addToBackStack(null);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    /**
     * The breadcrumb is updated before the list is pushed. The child is tagged with the
     * directory's absolute path.
     */
    public void addFragment(File file) {
        setDirectory(file);
        FileListFragment fragment = FileListFragment.newInstance(1,file,null);
        addFragment(R.id.container,fragment, file.getAbsolutePath());
    }

    /**
     * A path that is neither a directory nor a file, such as one that no longer exists, shows a
     * toast instead.
     */
    public void click(File file) {
        boolean isDirectory = file.isDirectory();
        boolean isFile = file.isFile();
        if (isDirectory) {
            addFragment(file);
        } else if (isFile) {
            startActivity(FileIntents.createOpenIntent(activity, file.getAbsolutePath()));
        } else {
            Toast.makeText(activity, getString(R.string.invalid_file), Toast.LENGTH_SHORT).show();
        }
    }

    public File getDirectory() {
        return mDirectory;
    }

    public int getFragmentCount() {
        if (!isAdded()) {
            return 0;
        }
        if (supportFragmentManager == null) {
            supportFragmentManager = getChildFragmentManager();
        }
        return supportFragmentManager.getFragments().size();
    }

    public List<Fragment> getFragments() {
        if (!isAdded()) {
            return null;
        }
        if (supportFragmentManager == null) {
            supportFragmentManager = getChildFragmentManager();
        }
        return supportFragmentManager.getFragments();
    }

    /**
     * Scans from the end, so the most recently added visible child is returned.
     */
    public Fragment getVisibleFragment() {
        if (!isAdded()) {
            return null;
        }
        if (supportFragmentManager == null) {
            supportFragmentManager = getChildFragmentManager();
        }
        List<Fragment> fragments = supportFragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener or attaching throws. activity is set only for an
        // AppCompatActivity host and otherwise stays null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity)context;
        }
    }

    public void onButtonPressed(String action, Bean bean) {
        if (mListener != null) {
            mListener.onAction(action, bean);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_storage, container, false);
        initPathView(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is cleared, onButtonPressed does nothing until the fragment is attached again.
        mListener = null;
    }

    public void popFragment() {
        if (!isAdded()) {
            return;
        }
        if (supportFragmentManager == null) {
            supportFragmentManager = getChildFragmentManager();
        }
        // Pops synchronously and changes only the child back stack; mDirectory and the breadcrumb
        // are left as they are.
        supportFragmentManager.popBackStackImmediate();
    }

    public void setDirectory(File file) {
        mDirectory = file;
        buildPathList();
        // Before onCreateView the adapter is null, so only pathList is rebuilt. After that, the
        // strip refreshes and scrolls to its last, deepest crumb when there is more than one.
        if (null != pathRecycleViewAdapter){
            pathRecycleViewAdapter.notifyDataSetChanged();
            if (pathList.size() > 1){
                pathRecycleView.smoothScrollToPosition(pathList.size() - 1);
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onAction(String action, Bean bean);
    }

    /**
     * Renders pathList as breadcrumb labels, one per ancestor directory.
     */
    class PathAdapter extends RecyclerView.Adapter{

        private AppCompatActivity activity;
        private List<File> paths;

        public PathAdapter(AppCompatActivity activity, List<File> path) {
            this.activity = activity;
            this.paths = path;
        }

        class PathViewHolder extends RecyclerView.ViewHolder{

            private final TextView nameView;

            public PathViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_path);
            }
        }

        @NonNull
        public PathViewHolder createPathHolder(@NonNull ViewGroup parent, int viewType){
            View view = LayoutInflater.from(activity).inflate(R.layout.item_path, null);
            return new PathViewHolder(view);
        }

        public void bindPath(@NonNull PathViewHolder holder, int position){
            String name;
            // The filesystem root has an empty name, so it is labelled "root".
            if (TextUtils.isEmpty(paths.get(position).getName())){
                name = "root";
            } else {
                name = paths.get(position).getName();
            }
            holder.nameView.setText(name);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createPathHolder only builds PathViewHolder.
            bindPath((PathViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createPathHolder(parent, viewType);
        }

    }

}
