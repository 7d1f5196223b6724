/*
 * Shows the visible entries of one directory in a RecyclerView, sorted by a sort code kept in
 * shared preferences, and runs file actions on them: select, open, rename, new folder, delete,
 * copy, move, compress and extract. onAttach must run first, because it sets the host activity and
 * the listener that later steps use, and it registers a broadcast receiver. onCreate builds items
 * from the directory, and onCreateView creates the adapter that the receiver and the action
 * methods then use. Copy, move and delete run on worker threads, which report back through the
 * Handler, and every action also sends change broadcasts. The receiver applies each broadcast to
 * items in place and recounts folders and files, and the host activity learns of selection changes
 * through FileActionListener.onAction.
 */
package cn.briroza.p7zip.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.entity.Bean;
import cn.briroza.p7zip.entity.ItemBean;
import cn.briroza.p7zip.ui.activity.NavigationDrawerActivity;
import cn.briroza.p7zip.utils.ClipboardUtils;
import cn.briroza.p7zip.utils.DocumentHelper;
import cn.briroza.p7zip.utils.FileChooser;
import cn.briroza.p7zip.utils.FileOpener;
import cn.briroza.p7zip.utils.FileUtils;
import cn.briroza.p7zip.utils.InputUtils;
import cn.briroza.p7zip.utils.SortFileHelper;
import cn.briroza.p7zip.utils.SortFileHelper.SortType;
import cn.briroza.p7zip.utils.StorageUtils;
import cn.briroza.p7zip.utils.archive.CommandBuilder;

import com.jiangtao.base.LogUtils;
import com.jiangtao.base.PreferenceUtils;
import com.ui.loading.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FileListFragment extends Fragment {

    /**
     * The directory being shown, read from the "file" argument; when it is null, onCreate stops
     * before listing and the list stays empty.
     */
    private File currentDir;
    /**
     * Set in onAttach only when the context is an AppCompatActivity; it serves as the Context for
     * toasts, preferences, broadcasts and dialogs throughout.
     */
    private AppCompatActivity activity;
    /**
     * When null, long-press selection and file clicks are enabled; any non-null value refuses
     * selection with a toast and lets clicks open directories only.
     */
    private String argType;
    /**
     * Entries for which isDirectory() is true; entries that are neither a directory nor a regular
     * file are counted in neither total. Recomputed in onCreate and after every broadcast.
     */
    private int dirCount;
    private int fileCount;
    private TextView dirCountView;
    private TextView fileCountView;
    private TextView emptyView;
    /**
     * Volume path matched by the last copy or move target; onActivityResult saves a granted tree
     * Uri under this key, so it must be set before the permission result arrives.
     */
    private String rootPath;

    /**
     * Registers the one receiver instance for all four change actions, so that the
     * unregisterReceiver call in onDetach removes exactly what was added here.
     */
    public void registerChangeReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("CHANGE_FILE_RECEIVER_NEW_FILE");
        filter.addAction("CHANGE_FILE_RECEIVER_REFRESH");
        filter.addAction("CHANGE_FILE_RECEIVER_DELETE");
        filter.addAction("CHANGE_FILE_RECEIVER_MODIFY");
        context.registerReceiver(receiver, filter);
    }

    /**
     * Must be implemented by the host, or onAttach throws. The action strings sent are
     * "onCheckedChanged" and "closeCheckBox", each with the selected set, and "onClick" with the
     * clicked ItemBean.
     */
    public interface FileActionListener {
        void onAction(String action, Bean bean);
    }

    private FileActionListener listener;

    public FileListFragment() {
    }

    /**
     * Packs the arguments under the keys that onCreate reads back; the File travels as a
     * Serializable.
     */
    public static FileListFragment newInstance(int columnCount, File file, String argType) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putSerializable("file", file);
        args.putString("arg_type", argType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A value of 1 or less gives a single-column linear list, and anything larger gives a grid
     * with that many columns; it stays 1 when no arguments were given.
     */
    private int columnCount = 1;

    /**
     * items is what the adapter shows and is built from files in the same order. files holds only
     * the last full listing, because the receiver edits items alone when a file is added, deleted
     * or renamed.
     */
    public final List<ItemBean> items = new ArrayList<>();
    public final List<File> files = new ArrayList<>();
    /**
     * The files the user has checked. Every change to it is followed by an "onCheckedChanged" or
     * "closeCheckBox" call to the listener.
     */
    private final Set<File> selectedFiles = new HashSet<>();
    /**
     * Created in onCreateView; the receiver, refreshList and the selection methods all dereference
     * it, so they rely on the view having been created first.
     */
    private FileListAdapter adapter;


    /**
     * Runs after onAttach, so activity is already set when the NavigationDrawerActivity check
     * picks up the storage fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            currentDir = (File) getArguments().get("file");
            argType = getArguments().getString("arg_type");
            if (activity instanceof NavigationDrawerActivity) {
                mStorageFragment = ((NavigationDrawerActivity) activity).getStorageFragment();
            }
        }

        if (currentDir == null) return;
        files.addAll(listVisibleFiles(currentDir));

        // The stored code defaults to the code of SortType.Type. The loop sorts with the first
        // SortType whose code matches, and if no code matches, files keep the order listFiles
        // returned.
        int sortType = (int) PreferenceUtils.getPreference(activity, "SortType", SortType.Type.getCode());
        SortType[] sortTypes = SortType.values();
        for (SortType type : sortTypes) {
            if (type.getCode() == sortType) {
                SortFileHelper.sortFiles(files, type);
                break;
            }
        }

        // Counts are taken over the freshly listed files, and each one gets an unchecked ItemBean
        // in sorted order.
        dirCount = 0;
        fileCount = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                dirCount++;
            } else if (file.isFile()) {
                fileCount++;
            }
            ItemBean itemBean = new ItemBean(file, false);
            items.add(itemBean);
        }

    }

    /**
     * Inflates the list layout, wires refresh, layout manager, adapter and click handling, then
     * shows the empty hint and the two counts.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filelist_list, container, false);

        // Pull-to-refresh re-reads the directory and rebuilds items and files. It does not change
        // the selected set, the empty hint or the counts, and if the stored code matches no
        // SortType, only the spinner is stopped.
        if (view instanceof SwipeRefreshLayout) {
            SwipeRefreshLayout slSwipe = (SwipeRefreshLayout) view;
            slSwipe.setOnRefreshListener(() -> {
                int type = (int) PreferenceUtils.getPreference(activity, "SortType", SortType.Type.getCode());
                SortType[] sortTypes = SortType.values();
                for (SortType t : sortTypes) {
                    if (t.getCode() == type) {
                        ArrayList<File> allFiles = listVisibleFiles(currentDir);
                        items.clear();
                        files.clear();
                        files.addAll(allFiles);
                        SortFileHelper.sortFiles(files, t);
                        for (File file : files) {
                            ItemBean itemBean = new ItemBean(file, false);
                            items.add(itemBean);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                slSwipe.setRefreshing(false);
            });
        }
        // Set the adapter
        if (view.findViewById(R.id.list) instanceof RecyclerView) {
            RecyclerView recyclerView = view.findViewById(R.id.list);
            Context context = recyclerView.getContext();
            // For example, a columnCount of 3 gives a three-column grid, while 0 or 1 gives a
            // vertical list.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
            adapter = new FileListAdapter(activity, items);
            recyclerView.setAdapter(adapter);
            // Tells the adapter to pause icons while the list is moving; when scrolling stops it
            // resumes them and rebinds every row so rows drawn during the scroll are bound again.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        adapter.setIconsPaused(false);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setIconsPaused(true);
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            adapter.setActionListener(new FileListAdapter.FileActionListener() {
                @Override
                public boolean onItemLongClick(int position) {
                    if (argType == null) {
                        adapter.setSelectionMode(!adapter.isSelectionMode());
                        selectedFiles.clear();
                        for (ItemBean bean : items) {
                            if (adapter.isSelectionMode()) {
                                if (bean.getFile().equals(items.get(position).getFile())) {
                                    bean.setChecked(true);
                                    selectedFiles.add(bean.getFile());
                                } else {
                                    bean.setChecked(false);
                                }
                            } else {
                                bean.setChecked(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        listener.onAction("onCheckedChanged", new Bean(selectedFiles));
                    } else {
                        Toast.makeText(activity, getString(R.string.operations_not_completed), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                @Override
                public void onItemClick(int position) {
                    if (argType == null) {
                        if (adapter.isSelectionMode()) {
                            items.get(position).setChecked(!items.get(position).isChecked());
                            adapter.notifyItemChanged(position);
                            if (items.get(position).isChecked()) {
                                selectedFiles.add(items.get(position).getFile());
                            } else {
                                selectedFiles.remove(items.get(position).getFile());
                            }
                            listener.onAction("onCheckedChanged", new Bean(selectedFiles));
                        } else {
                            ItemBean bean = items.get(position);
                            LogUtils.info("mStorageFragment:" + mStorageFragment);
                            if (null != mStorageFragment) {
                                mStorageFragment.click(bean.getFile());
                            } else {
                                listener.onAction("onClick", new Bean(items.get(position)));
                            }
                        }
                    } else {
                        // With argType set, taps on regular files are ignored and only directories
                        // are forwarded.
                        if (items.get(position).getFile().isDirectory()) {
                            ItemBean bean = items.get(position);
                            if (null != mStorageFragment) {
                                mStorageFragment.click(bean.getFile());
                            } else
                                listener.onAction("onClick", new Bean(items.get(position)));
                        }
                    }
                }
            });
            // Toggles the row from its check box in the same way as a tap in selection mode, but
            // without testing the mode first.
            adapter.setCheckListener(position -> {
                items.get(position).setChecked(!items.get(position).isChecked());
                adapter.notifyItemChanged(position);
                if (items.get(position).isChecked()) {
                    selectedFiles.add(items.get(position).getFile());
                } else {
                    selectedFiles.remove(items.get(position).getFile());
                }
                listener.onAction("onCheckedChanged", new Bean(selectedFiles));
            });
        }
        // The empty hint is visible only when items has no entries, for example when the directory
        // could not be listed.
        emptyView = view.findViewById(R.id.empty_view);
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        dirCountView = view.findViewById(R.id.count_dir);
        fileCountView = view.findViewById(R.id.count_file);
        // The count strings are format templates from resources that are filled with the current
        // totals.
        dirCountView.setText(String.format(getString(R.string.count_dir), dirCount));
        fileCountView.setText(String.format(getString(R.string.count_file), fileCount));
        return view;
    }

    /**
     * Message codes the Handler switches on: the copy and move messages carry a Boolean result in
     * obj, and the refresh message carries nothing.
     */
    private final int copyMessage = 1;
    private final int moveMessage = 2;
    private final int refreshMessage = 3;

    /**
     * 移动到
     *
     * @param path 移动路径
     */
    private void moveTo(String path) {
        // Paths are compared as plain strings, so only the exact absolute path of currentDir is
        // refused.
        if (path.equals(this.currentDir.getAbsolutePath())) {
            Toast.makeText(activity, "同一目录禁止移动文件", Toast.LENGTH_SHORT).show();
        } else {
            // Nothing is moved until the dialog is confirmed; cancelling posts a refresh message,
            // which ends selection mode and empties the set.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.move_to)
                    .setMessage(path)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        LoadingDialog loadingDialog = new LoadingDialog.Builder(activity)
                                .setMessage(getString(R.string.waitting)).create();
                        loadingDialog.show();
                        // The move runs off the main thread; results go back through the Handler,
                        // and the two refresh broadcasts are sent at the end of the thread, after
                        // the move branch finishes.
                        new Thread(() -> {
                            boolean result = false;
                            Message message = new Message();
                            // When both ends sit under primary external storage, a move is a
                            // rename of each selected file to path/name. result is true only when
                            // every rename succeeded.
                            if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()) &&
                                    currentDir.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                                result = true;
                                for (File file : selectedFiles) {
                                    result &= FileUtils.rename(path + File.separator + file.getName(),
                                            file.getAbsolutePath());
                                }
                            } else {
                                // When no volume list is available, a failure message is sent and
                                // the thread ends before any broadcast.
                                ArrayList<String> volumePaths = StorageUtils.getVolumePaths(activity);
                                if (volumePaths == null) {
                                    message.what = moveMessage;
                                    message.obj = result;
                                    handler.sendMessage(message);
                                    loadingDialog.dismiss();
                                    return;
                                }
                                // The first volume whose path prefixes the target sets rootPath.
                                // isNeedWrite is true when DocumentHelper.isPermissionRequired
                                // returns false for it; otherwise a permission request is started
                                // and this pass moves nothing, so result stays false.
                                boolean isNeedWrite = false;
                                ArrayList<File> copied = new ArrayList<>();
                                for (String volumePath : volumePaths) {
                                    if (path.startsWith(volumePath)) {
                                        rootPath = volumePath;
                                        isNeedWrite = !DocumentHelper.isPermissionRequired(activity, volumePath);
                                        if (!isNeedWrite) {
                                            DocumentHelper.requestPermission(activity, volumePath);
                                        }
                                        break;
                                    }
                                }
                                // The remaining cases depend on which side lies under primary
                                // external storage: leaving it, entering it, or moving between two
                                // other volumes. The case where both sides lie under it was
                                // handled by the renames above.
                                if (!path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()) &&
                                        currentDir.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                                    if (isNeedWrite) {
                                        for (File file : selectedFiles) {
                                            // For each file the target directory is resolved as a
                                            // DocumentFile and the source is written into it under
                                            // the same name, using the MIME type reported for the
                                            // source. result holds the outcome of the last file
                                            // processed.
                                            DocumentFile documentFile = DocumentHelper.getDocumentFile(new File(path), true, activity);
                                            DocumentFile df = DocumentFile.fromFile(file);
                                            String mimeType = df.getType();
                                            result = DocumentHelper.copyToDocument(activity, documentFile, mimeType, file.getName(), file);
                                            if (result) copied.add(file);
                                        }
                                        // Deletion starts only after every copy has run, and only
                                        // the sources whose copy succeeded are deleted.
                                        for (File file : copied) {
                                            FileUtils.delete(file);
                                        }
                                    }
                                } else if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()) &&
                                        !currentDir.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                                    if (isNeedWrite) {

                                        for (File file : selectedFiles) {
                                            if (file.isDirectory()) {
                                                // FileUtils.copyFolder and copyFile take the
                                                // destination directory first and the source second.
                                                // The sources sit outside primary storage, so they
                                                // are removed through DocumentHelper.
                                                result = FileUtils.copyFolder(path, file.getAbsolutePath());
                                            } else {
                                                result = FileUtils.copyFile(path, file.getAbsolutePath());
                                            }
                                            if (result) copied.add(file);
                                        }
                                        for (File file : copied) {
                                            DocumentHelper.deleteFile(activity, file);
                                        }
                                    }
                                } else if (!path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()) &&
                                        !currentDir.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                                    // Between two non-primary volumes, copies go through the
                                    // document API and sources are deleted with DocumentHelper,
                                    // again only for copies that succeeded.
                                    if (isNeedWrite) {
                                        for (File file : selectedFiles) {
                                            DocumentFile documentFile = DocumentHelper.getDocumentFile(new File(path), true, activity);
                                            DocumentFile df = DocumentFile.fromFile(file);
                                            String mimeType = df.getType();
                                            result = DocumentHelper.copyToDocument(activity, documentFile, mimeType, file.getName(), file);
                                            if (result) copied.add(file);
                                        }
                                        for (File file : copied) {
                                            DocumentHelper.deleteFile(activity, file);
                                        }
                                    }
                                }
                            }

                            // 移动到的目录刷新列表
                            Intent intent = new Intent("CHANGE_FILE_RECEIVER_REFRESH");
                            intent.putExtra("dirPath", path);
                            activity.sendBroadcast(intent);

                            // 当前目录刷新列表
                            intent = new Intent("CHANGE_FILE_RECEIVER_REFRESH");
                            intent.putExtra("dirPath", currentDir.getAbsolutePath());
                            activity.sendBroadcast(intent);

                            message.what = moveMessage;
                            message.obj = result;
                            handler.sendMessage(message);
                            loadingDialog.dismiss();
                        }).start();
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> handler.sendEmptyMessage(refreshMessage))
                    .create()
                    .show();
        }
    }

    /**
     * 复制到
     *
     * @param path 复制到 path
     */
    private void copyTo(String path) {
        // The same string comparison as in moveTo refuses copying a selection into the folder it
        // came from.
        if (path.equals(this.currentDir.getAbsolutePath())) {
            Toast.makeText(activity, "同一目录禁止复制文件", Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.copy_to)
                    .setMessage(path)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        LoadingDialog loadingDialog = new LoadingDialog.Builder(activity)
                                .setMessage(getString(R.string.waitting)).create();
                        loadingDialog.show();
                        new Thread(() -> {
                            boolean result = false;
                            // When the target is under primary external storage, each entry is
                            // copied directly and a NEW_FILE broadcast names its new path. Only a
                            // fragment showing the target folder appends that entry to its list.
                            if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                                // A copy of the set, since each NEW_FILE broadcast makes the
                                // receiver clear selectedFiles on the main thread.
                                for (File file : new ArrayList<>(selectedFiles)) {
                                    if (file.isDirectory()) {
                                        result = FileUtils.copyFolder(path, file.getAbsolutePath());
                                    } else {
                                        result = FileUtils.copyFile(path, file.getAbsolutePath());
                                    }
                                    String filePath = path + File.separator + file.getName();
                                    Intent intent = new Intent("CHANGE_FILE_RECEIVER_NEW_FILE");
                                    intent.putExtra("NewFile", filePath);
                                    activity.sendBroadcast(intent);
                                }
                            } else {
                                // For other volumes the copy goes through the document API, and
                                // the same volume lookup and permission request as in moveTo
                                // apply. No NEW_FILE broadcast is sent on this path.
                                ArrayList<String> volumePaths = StorageUtils.getVolumePaths(activity);
                                if (volumePaths == null) {
                                    Message message = new Message();
                                    message.what = copyMessage;
                                    message.obj = false;
                                    handler.sendMessage(message);
                                    handler.sendEmptyMessage(refreshMessage);
                                    loadingDialog.dismiss();
                                    return;
                                }
                                boolean isNeedWrite = false;
                                for (String volumePath : volumePaths) {
                                    if (path.startsWith(volumePath)) {
                                        rootPath = volumePath;
                                        isNeedWrite = !DocumentHelper.isPermissionRequired(activity, volumePath);
                                        if (!isNeedWrite) {
                                            DocumentHelper.requestPermission(activity, volumePath);
                                        }
                                        break;
                                    }
                                }
                                // When isNeedWrite is false, nothing is copied and the final
                                // message reports failure; result otherwise reflects the last file
                                // copied.
                                if (isNeedWrite) {
                                    for (File file : selectedFiles) {
                                        DocumentFile documentFile = DocumentHelper.getDocumentFile(new File(path), true, activity);
                                        DocumentFile df = DocumentFile.fromFile(file);
                                        String mimeType = df.getType();
                                        result = DocumentHelper.copyToDocument(activity, documentFile, mimeType, file.getName(), file);
                                    }
                                }
                            }
                            // The final refresh message only ends selection mode and rebinds; it
                            // does not re-read the directory.
                            loadingDialog.dismiss();
                            Message message = new Message();
                            message.what = copyMessage;
                            message.obj = result;
                            handler.sendMessage(message);
                            handler.sendEmptyMessage(refreshMessage);
                        }).start();
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> handler.sendEmptyMessage(refreshMessage))
                    .create()
                    .show();
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the fragment. Worker threads post here so that toasts and adapter calls run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message;
            switch (msg.what) {
                case copyMessage:
                    // msg.obj must be a Boolean for the copy and move codes, or this unboxing cast
                    // fails.
                    if ((boolean) msg.obj) {
                        message = "复制成功";
                    } else {
                        message = "复制失败";
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                case moveMessage:
                    if ((boolean) msg.obj) {
                        message = "移动成功";
                    } else {
                        message = "移动失败";
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                case refreshMessage:
                    // A worker may finish after the fragment detached, when listener is null.
                    if (listener != null) refreshList();
                    break;
            }
        }
    };


    /**
     * 列举可见文件
     *
     * @param dir    文件夹
     * @return 返回 list ，如失败，返回空的 list
     */
    @NonNull
    private ArrayList<File> listVisibleFiles(File dir) {
        ArrayList<File> list = new ArrayList<>();
        File[] listFiles = dir.listFiles();
        // listFiles returns null when dir is not a readable directory; the caller then gets an
        // empty list and the user sees a toast.
        if (listFiles == null) {
            Toast.makeText(activity, getString(R.string.no_file), Toast.LENGTH_SHORT).show();
            return list;
        }
        list.addAll(Arrays.asList(listFiles));

        Iterator<File> iterator = list.iterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
            String name = file.getName();
            if (name.startsWith(".") && !(Boolean) PreferenceUtils.getPreference(activity, "display_hidden_folder", false)) {
                iterator.remove();
            }
        }
        return list;
    }


    /**
     * Ends selection mode, empties the set, tells the listener and rebinds every row. It does not
     * re-read the directory, and it leaves the checked flags on items unchanged.
     */
    private void refreshList() {
        adapter.setSelectionMode(false);
        selectedFiles.clear();
        listener.onAction("onCheckedChanged", new Bean(selectedFiles));
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the folder this fragment lists, as it was set from the arguments.
     */
    public File getCurrentDir() {
        return currentDir;
    }

    /**
     * Every broadcast of the four actions first empties the selection and sends "closeCheckBox",
     * even when the change concerns another folder.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectedFiles.clear();
            listener.onAction("closeCheckBox", new Bean(selectedFiles));
            String action = intent.getAction();
            // Example: with currentDir /x/docs, a NewFile of /x/docs/a.txt has parent /x/docs and,
            // if it exists, is appended as the last row rather than at its sorted position. A path
            // in any other folder is ignored.
            if ("CHANGE_FILE_RECEIVER_NEW_FILE".equals(action)) {
                String newFilePath = intent.getStringExtra("NewFile");
                if (newFilePath == null) return;
                File file = new File(newFilePath);

                if (currentDir.equals(file.getParentFile()) && file.exists()) {
                    ItemBean itemBean = new ItemBean(file, false);
                    items.add(itemBean);
                    adapter.notifyItemInserted(items.size() - 1);
                }
            } else if ("CHANGE_FILE_RECEIVER_REFRESH".equals(action)) {
                // A refresh stores its sort code as the shared preference even when dirPath names
                // another folder, so one folder's refresh changes the sort used everywhere. A
                // refresh without a sort code keeps the stored one.
                int type = intent.getIntExtra("SortType", (int) PreferenceUtils.getPreference(activity, "SortType", SortType.Type.getCode()));
                String dirPath = intent.getStringExtra("dirPath");
                PreferenceUtils.putPreference(activity, "SortType", type);
                if (null == dirPath || currentDir.getAbsolutePath().equals(dirPath)) {
                    SortType[] sortTypes = SortType.values();
                    for (SortType t : sortTypes) {
                        if (t.getCode() == type) {
                            items.clear();
                            files.clear();
                            files.addAll(listVisibleFiles(currentDir));
                            SortFileHelper.sortFiles(files, t);
                            for (File file : files) {
                                ItemBean itemBean = new ItemBean(file, false);
                                items.add(itemBean);
                            }
                            refreshList();
                            break;
                        }
                    }
                }
            } else if ("CHANGE_FILE_RECEIVER_DELETE".equals(action)) {
                // Rows are matched by ItemBean equality against a fresh bean for each path. A row
                // is removed only when the file no longer exists, so entries whose deletion failed
                // stay listed.
                ArrayList<String> paths = intent.getStringArrayListExtra("selectFile");
                if (paths == null) return;
                for (String path : paths) {
                    if (path == null) continue;
                    File file = new File(path);
                    ItemBean bean = new ItemBean(file, false);
                    if (!file.exists() && items.contains(bean)) {
                        // The index is taken before removal so that notifyItemRemoved can report
                        // the row's former position.
                        int position = items.indexOf(bean);
                        items.remove(bean);
                        adapter.notifyItemRemoved(position);
                    }
                }
            } else if ("CHANGE_FILE_RECEIVER_MODIFY".equals(action)) {
                // Replaces the old row in place, keeping its position, and only when the new path
                // exists on disk and the old path is listed.
                String newFilePath = intent.getStringExtra("newFilePath");
                String oldFilePath = intent.getStringExtra("oldFilePath");
                if (newFilePath == null || oldFilePath == null) return;
                File newFile = new File(newFilePath);
                File oldFile = new File(oldFilePath);
                ItemBean newBean = new ItemBean(newFile, false);
                ItemBean oldBean = new ItemBean(oldFile, false);
                if (newFile.exists() && items.contains(oldBean)) {
                    int position = items.indexOf(oldBean);
                    items.set(position, newBean);
                    adapter.notifyItemChanged(position);
                }
            }
            //是否显示无数据提示
            if (items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            dirCount = 0;
            fileCount = 0;
            for (ItemBean bean : items) {
                if (bean.getFile().isDirectory()) {
                    dirCount++;
                } else if (bean.getFile().isFile()) {
                    fileCount++;
                }
            }
            dirCountView.setText(String.format(getString(R.string.count_dir), dirCount));
            fileCountView.setText(String.format(getString(R.string.count_file), fileCount));
        }
    };

    /**
     * Does anything only when argType is null and selection mode is on. It then unchecks every
     * row, empties the set and returns true; otherwise it returns false so the caller knows
     * nothing was closed.
     */
    public boolean exitSelectMode() {
        if (argType == null) {
            if (adapter.isSelectionMode()) {
                adapter.setSelectionMode(!adapter.isSelectionMode());
                for (ItemBean bean : items) {
                    bean.setChecked(false);
                }
                adapter.notifyDataSetChanged();
                selectedFiles.clear();
                listener.onAction("closeCheckBox", new Bean(selectedFiles));
                return true;
            }
        }
        return false;
    }

    /**
     * Clears first, then adds every listed file, so the set ends up equal to the current list.
     */
    public void selectAll() {
        selectedFiles.clear();
        // The set is filled from the listed items while items get checked only in selection mode,
        // so outside that mode the set can be full while no row shows a check.
        for (ItemBean bean : items) {
            selectedFiles.add(bean.getFile());
            if (adapter.isSelectionMode()) {
                bean.setChecked(true);
            }
        }
        adapter.notifyDataSetChanged();
        listener.onAction("onCheckedChanged", new Bean(selectedFiles));
    }

    /**
     * Acts only when exactly one file is selected; the loop simply takes that single element from
     * the set.
     */
    public void openSelected() {
        if (selectedFiles.size() == 0) return;
        if (selectedFiles.size() == 1) {
            File file = null;
            for (File f : selectedFiles) {
                file = f;
            }
            FileOpener.open(activity, file);
        }
    }

    /**
     * With one selection it shows the name and absolute path; with several, a count title and one
     * path per line in set order; with none it shows nothing.
     */
    public void showDetails() {
        if (selectedFiles.size() == 1) {
            File file = null;
            for (File f : selectedFiles) {
                file = f;
            }
            if (file == null) return;
            new AlertDialog.Builder(activity)
                    .setTitle(file.getName())
                    .setMessage(file.getAbsolutePath())
                    .create()
                    .show();
        } else if (selectedFiles.size() > 1) {
            StringBuilder sb = new StringBuilder();
            for (File file : selectedFiles) {
                sb.append(file.getAbsolutePath());
                sb.append("\n");
            }
            new AlertDialog.Builder(activity)
                    .setTitle(selectedFiles.size() + " Files")
                    .setMessage(sb.toString())
                    .create()
                    .show();
        }
    }

    /**
     * The input is prefilled with the name of the last file the set yields, which is the selected
     * file when only one is selected.
     */
    public void renameSelected() {
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_input, null);
        EditText editText = layout.findViewById(R.id.tv_input);
        for (File file : selectedFiles) {
            editText.setText(file.getName());
        }
        // The buttons get null listeners here and the positive click is replaced after show(),
        // because getButton returns a button only once the dialog is shown. A blank name then
        // keeps the dialog open.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rename)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputUtils.showKeyboard(activity, editText);
            }
        });
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(fileName)) {
                    dialog.dismiss();
                    // The new name is resolved inside currentDir. Each selected file is renamed to
                    // that one path, and each success sends MODIFY so receivers swap the row in
                    // place.
                    String path = currentDir.getAbsolutePath() + File.separator + fileName;
                    Iterator<File> iterator = selectedFiles.iterator();
                    while (iterator.hasNext()) {
                        File file = iterator.next();
                        boolean result = FileUtils.rename(path, file.getAbsolutePath());
                        if (result) {
                            Intent intent = new Intent("CHANGE_FILE_RECEIVER_MODIFY");
                            intent.putExtra("newFilePath", path);
                            intent.putExtra("oldFilePath", file.getAbsolutePath());
                            activity.sendBroadcast(intent);
                        } else {
                            Toast.makeText(activity, getString(R.string.rename_failure), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.no_name), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uses the same dialog pattern as renameSelected, so an empty name keeps the dialog open with
     * a toast.
     */
    public void createFolder() {
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_input, null);
        EditText editText = layout.findViewById(R.id.tv_input);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.new_folder)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputUtils.showKeyboard(activity, editText);
            }
        });
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(fileName)) {
                    dialog.dismiss();
                    String path = currentDir.getAbsolutePath() + File.separator + fileName;
                    File dir = new File(path);
                    // mkdir creates a single level. An existing file or folder at that path is
                    // reported as existing, and a failed mkdir shows nothing.
                    if (!dir.exists()) {
                        boolean result = dir.mkdir();
                        if (result) {
                            // The NEW_FILE broadcast lets the receiver append the new folder as
                            // the last row and update the counts.
                            Intent intent = new Intent("CHANGE_FILE_RECEIVER_NEW_FILE");
                            intent.putExtra("NewFile", path);
                            activity.sendBroadcast(intent);
                            Toast.makeText(activity, getString(R.string.folder_created), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, getString(R.string.folder_exists), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, R.string.no_name, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a numbered confirmation list, for example "1.a.txt\n2.photos\n" for two selections,
     * and deletes only after the dialog is confirmed.
     */
    public void deleteSelected() {
        StringBuilder msg = new StringBuilder();
        int i = 0;
        for (File file : selectedFiles) {
            msg.append(++i).append(".").append(file.getName()).append("\n");
        }
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_attention)
                .setTitle(R.string.delete_tips)
                .setMessage(msg.toString())
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    LoadingDialog loadingDialog = new LoadingDialog.Builder(activity)
                            .setMessage(getString(R.string.waitting)).create();
                    loadingDialog.show();
                    new Thread(() -> {
                        ArrayList<String> list = new ArrayList<>();
                        ArrayList<String> volumePaths = StorageUtils.getVolumePaths(activity);
                        if (volumePaths == null) return;
                        // Direct File deletion is used only when currentDir is exactly the primary
                        // storage root. Any other folder, including subfolders of primary storage,
                        // is deleted through DocumentHelper for the volume whose path prefixes it.
                        String path = currentDir.getAbsolutePath();
                        for (String volumePath : volumePaths) {
                            if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                                Iterator<File> iterator = selectedFiles.iterator();
                                while (iterator.hasNext()) {
                                    File file = iterator.next();
                                    FileUtils.delete(file);
                                    // Every attempted path is recorded, whether or not the
                                    // deletion succeeded; the DELETE receiver later keeps rows
                                    // whose files still exist.
                                    list.add(file.getAbsolutePath());
                                }
                            } else {
                                if (path.startsWith(volumePath)) {
                                    boolean isNeedWrite = DocumentHelper.isPermissionRequired(activity, volumePath);
                                    if (isNeedWrite) {
                                        DocumentHelper.requestPermission(activity, volumePath);
                                    }
                                    Iterator<File> iterator = selectedFiles.iterator();
                                    while (iterator.hasNext()) {
                                        File file = iterator.next();
                                        DocumentHelper.deleteFile(activity, file);
                                        list.add(file.getAbsolutePath());
                                    }
                                }
                            }
                        }
                        loadingDialog.dismiss();
                        // The set is cleared through the Handler so it changes on the main thread;
                        // the refresh message then ends selection mode, and the DELETE broadcast
                        // removes the vanished rows.
                        handler.post(selectedFiles::clear);
                        handler.sendEmptyMessage(refreshMessage);
                        Intent intent = new Intent("CHANGE_FILE_RECEIVER_DELETE");
                        intent.putStringArrayListExtra("selectFile", list);
                        activity.sendBroadcast(intent);
                    }).start();
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Copies the current folder's path to the clipboard, not the paths of the selected files.
     */
    public void copyPath() {
        ClipboardUtils.copyToClipboard(activity, currentDir.getAbsolutePath());
        Toast.makeText(activity, "路径已复制", Toast.LENGTH_SHORT).show();
    }


    /**
     * The switch shows or hides the password fields. The positive button checks the input and then
     * starts compression of the selection into currentDir.
     */
    public void compressSelected() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_compress, null);
        LinearLayout layout = view.findViewById(R.id.pass_word_layout);
        TextInputLayout nameLayout = view.findViewById(R.id.name_layout);
        TextInputLayout pwdLayout = view.findViewById(R.id.pwd_layout);
        TextInputLayout confirmPwdLayout = view.findViewById(R.id.cfm_pwd_layout);
        EditText nameEdit = view.findViewById(R.id.compress_name);
        EditText pwdEdit = view.findViewById(R.id.compress_password);
        EditText confirmPwdEdit = view.findViewById(R.id.compress_confirm_password);
        Spinner spinner = view.findViewById(R.id.format);
        SwitchCompat switchCompat = view.findViewById(R.id.show_pwd);
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                layout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.zip)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog.setOnShowListener(dialogInterface -> InputUtils.showKeyboard(activity, nameEdit));
        dialog.show();

        // The archive path is currentDir, a separator, the name, and the spinner text appended
        // directly. For example, the name "backup" with an item text of ".7z" gives
        // currentDir/backup.7z.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            String cfmPwd = confirmPwdEdit.getText().toString().trim();
            String type = spinner.getSelectedItem().toString().trim();
            if (TextUtils.isEmpty(type)) return;

            // The selection is copied into a list before any check, because the refresh at the end
            // clears selectedFiles through the receiver.
            ArrayList<File> list = new ArrayList<>(selectedFiles);
            if (selectedFiles.size() > 0) {
                if (TextUtils.isEmpty(name)) {
                    nameLayout.setError(getString(R.string.required));
                    return;
                }

                // Both password fields empty means no password. If only one field is filled, an
                // error is shown on the empty one; if they differ, the error goes on the
                // confirmation field. Only matching non-empty values compress with a password.
                if (TextUtils.isEmpty(pwd) && TextUtils.isEmpty(cfmPwd)) {
                    CommandBuilder.compress(activity, currentDir.getAbsolutePath() + File.separator + name + type, list);
                    dialog.dismiss();
                } else if (TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(cfmPwd)) {
                    pwdLayout.setError(getString(R.string.required));
                    return;
                } else if (!TextUtils.isEmpty(pwd) && TextUtils.isEmpty(cfmPwd)) {
                    confirmPwdLayout.setError(getString(R.string.required));
                    return;
                } else if (!pwd.equals(cfmPwd)) {
                    confirmPwdLayout.setError(getString(R.string.pwd_def));
                    return;
                } else if (pwd.equals(cfmPwd)) {
                    CommandBuilder.compressWithPassword(activity, currentDir.getAbsolutePath() + File.separator + name + type, pwd, list);
                    dialog.dismiss();
                }
                // The refresh broadcast re-lists whatever is on disk at this moment, and the
                // refresh message then resets the selection.
                Intent intent = new Intent("CHANGE_FILE_RECEIVER_REFRESH");
                intent.putExtra("dirPath", currentDir.getAbsolutePath());
                activity.sendBroadcast(intent);
                handler.sendEmptyMessage(refreshMessage);

            } else {
                Toast.makeText(activity, getString(R.string.select_file_first), Toast.LENGTH_SHORT).show();
            }
        });

        // The negative button is overridden so that cancelling also ends selection mode.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
            dialog.dismiss();
            handler.sendEmptyMessage(refreshMessage);
        });
    }

    /**
     * With one volume, the chooser opens at primary external storage; with several, the user first
     * picks a volume root. The chosen folder is passed to moveTo.
     */
    public void chooseMoveTarget() {
        ArrayList<String> volumePaths = StorageUtils.getVolumePaths(activity);
        if (volumePaths == null || volumePaths.size() == 0) {
            Toast.makeText(activity, "未发现存储设备", Toast.LENGTH_SHORT).show();
            return;
        }
        if (volumePaths.size() == 1) {
            FileChooser.show(activity, getString(R.string.move_to),
                    Environment.getExternalStorageDirectory(),
                    file -> moveTo(file.getAbsolutePath()));
        } else {
            String[] arr = new String[volumePaths.size()];
            volumePaths.toArray(arr);
            new AlertDialog.Builder(activity)
                    .setTitle("选择存储位置")
                    .setItems(arr, (dialog, which) -> FileChooser.show(activity,
                            getString(R.string.move_to),
                            new File(arr[which]),
                            file -> moveTo(file.getAbsolutePath())))
                    .create()
                    .show();
        }
    }

    /**
     * Works like chooseMoveTarget, but the chosen folder is passed to copyTo.
     */
    public void chooseCopyTarget() {
        ArrayList<String> volumePaths = StorageUtils.getVolumePaths(activity);
        if (volumePaths == null || volumePaths.size() == 0) {
            Toast.makeText(activity, "未发现存储设备", Toast.LENGTH_SHORT).show();
            return;
        }

        if (volumePaths.size() == 1) {
            FileChooser.show(activity, getString(R.string.copy_to),
                    Environment.getExternalStorageDirectory(),
                    file -> copyTo(file.getAbsolutePath()));
        } else {
            String[] arr = new String[volumePaths.size()];
            volumePaths.toArray(arr);
            new AlertDialog.Builder(activity)
                    .setTitle("选择存储位置")
                    .setItems(arr, (dialog, which) -> FileChooser.show(activity,
                            getString(R.string.copy_to),
                            new File(arr[which]),
                            file -> copyTo(file.getAbsolutePath())))
                    .create()
                    .show();
        }
    }

    /**
     * Extracts the last file the selection set yields, which is the selected file when there is
     * one, into the chosen folder, then resets the selection.
     */
    public void chooseUnzipTarget() {
        ArrayList<String> volumePaths = StorageUtils.getVolumePaths(activity);
        if (volumePaths == null) {
            Toast.makeText(activity, "未发现存储设备", Toast.LENGTH_SHORT).show();
            return;
        }
        if (volumePaths.size() == 1) {
            FileChooser.show(activity,
                    getString(R.string.unzip_to),
                    Environment.getExternalStorageDirectory(),
                    file -> {
                        File first = null;
                        for (File f : selectedFiles) {
                            first = f;
                        }
                        if (first == null) return;
                        CommandBuilder.extract(activity, first.getAbsolutePath(), file.getAbsolutePath());
                        refreshList();
                    });
        } else {
            String[] arr = new String[volumePaths.size()];
            volumePaths.toArray(arr);
            new AlertDialog.Builder(activity)
                    .setTitle("选择存储位置")
                    .setItems(arr, (dialog, which) -> {
                        FileChooser.show(activity,
                                getString(R.string.unzip_to),
                                new File(arr[which]),
                                file -> {
                                    File first = null;
                                    for (File f : selectedFiles) {
                                        first = f;
                                    }
                                    if (first == null) return;
                                    CommandBuilder.extract(activity, first.getAbsolutePath(), file.getAbsolutePath());
                                    refreshList();
                                });
                    })
                    .create()
                    .show();
        }

    }

    /**
     * Request code 100 extracts into the returned "path" extra, 102 copies into it and 101 moves
     * into it. The tree result stores the granted Uri under rootPath as saved by the last copy or
     * move.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("TAG", "onActivityResult: resultCode：" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                if (null != data) {
                    File first = null;
                    for (File f : selectedFiles) {
                        first = f;
                    }
                    if (first == null) return;
                    String path = data.getStringExtra("path");
                    CommandBuilder.extract(activity, first.getAbsolutePath(), path);
                }
                // The selection is reset after code 100 even when no data came back.
                refreshList();
            } else if (requestCode == 102) {
                copyTo(data.getStringExtra("path"));
            } else if (requestCode == 101) {
                moveTo(data.getStringExtra("path"));
            } else if (requestCode == DocumentHelper.REQUEST_CODE_TREE) {
                if (null != data && null != data.getData()) {
                    Uri uri = data.getData();
                    DocumentHelper.saveTreeUri(activity, rootPath, uri);
                    Toast.makeText(activity, "rootPath:" + rootPath, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fails fast when the host does not implement FileActionListener, so the listener is never
     * null while the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FileActionListener) {
            this.listener = (FileActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
        // The receiver is registered here on attach and unregistered in onDetach, so it keeps
        // items current while the view is torn down and rebuilt from the back stack.
        registerChangeReceiver(activity);
    }

    /**
     * Clears the listener and unregisters the receiver from the same activity it was registered
     * with in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        activity.unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.info("onResume");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * When set, taps outside selection mode go to its click(File) instead of the listener; it is
     * looked up only when the host is a NavigationDrawerActivity.
     */
    private StorageFragment mStorageFragment;
}
