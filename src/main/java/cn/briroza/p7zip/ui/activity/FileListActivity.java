/*
 * Shows a fixed list of file paths passed in through the launching Intent, lets the user tick
 * entries, and runs copy, move, rename, delete, send, compress, extract and detail actions on the
 * ticked set. The paths in filePaths become Files, are filtered for hidden names and sorted by the
 * saved sort preference, then wrapped as ItemBean rows in items for the adapter. selectedFiles is
 * shared state: tap, long-press and checkbox callbacks add and remove Files, updateActionStatus
 * maps its size and extension to an ActionStatusEnum, and onPrepareOptionsMenu reveals the menu
 * items for that status. Copy, move and delete run on worker threads and post messages to handler,
 * which shows copy toasts or rebuilds the list and clears the selection on the UI thread. Changes
 * are also announced through broadcasts whose actions start with CHANGE_FILE_RECEIVER.
 */
package cn.briroza.p7zip.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.base.BaseFileActivity;
import cn.briroza.p7zip.entity.ActionStatusEnum;
import cn.briroza.p7zip.entity.ItemBean;
import cn.briroza.p7zip.ui.fragment.FileListAdapter;
import cn.briroza.p7zip.utils.FileChooser;
import cn.briroza.p7zip.utils.FileIntents;
import cn.briroza.p7zip.utils.FileOpener;
import cn.briroza.p7zip.utils.FileUtils;
import cn.briroza.p7zip.utils.SortFileHelper;
import cn.briroza.p7zip.utils.StorageUtils;
import cn.briroza.p7zip.utils.archive.CommandBuilder;

import com.ui.loading.dialog.LoadingDialog;
import com.jiangtao.base.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FileListActivity extends BaseFileActivity {

    private RecyclerView recyclerView;

    /**
     * Message.what code for one entry's copy result; msg.obj then carries a Boolean that the
     * handler unboxes to pick the toast.
     */
    private final int copyResultWhat = 1;

    /**
     * Message.what code that makes the UI thread rebuild items and drop the selection; operations
     * queue one per affected entry, so a single move or copy can reload the list several times.
     */
    private final int refreshWhat = 2;

    /**
     * Rows for the RecyclerView, rebuilt from filePaths by reloadFileList; the same list object is
     * given to FileListAdapter and the callbacks index it by adapter position, so edits here are
     * followed by a notify call on adapter.
     */
    public final List<ItemBean> items = new ArrayList<>();

    // 选中的文件夹 (包括文件）
    private final Set<File> selectedFiles = new HashSet<>();

    /**
     * Null until initRecyclerView runs; reloadFileList, resetSelection and onBackPressed call into
     * it, so they must not run before then.
     */
    private FileListAdapter adapter;

    /**
     * Decides which menu items onPrepareOptionsMenu reveals; only updateActionStatus assigns it,
     * and that method also calls invalidateOptionsMenu so the menu is rebuilt.
     */
    private ActionStatusEnum actionStatus = ActionStatusEnum.None;

    /**
     * Source paths for the list; loadIntentData fills it only while it is empty, so a repeated
     * call keeps the first set.
     */
    private ArrayList<String> filePaths = new ArrayList<>();

    /**
     * The Handler is built as a field of an activity constructed on the main thread, so it binds
     * to the main looper and handleMessage runs there; worker threads use it to reach the UI.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case copyResultWhat:
                    boolean isSuccess = (boolean) msg.obj;
                    if (isSuccess) {
                        Toast.makeText(FileListActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FileListActivity.this, "复制失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Rebuild first so items matches the disk, then resetSelection leaves selection
                // mode, notifies the adapter and resets the menu to the None state.
                case refreshWhat:
                    reloadFileList();
                    resetSelection();
                    break;
            }
        }
    };

    /**
     * Turns paths into File objects without checking that they exist, which reloadFileList does
     * later. Null or empty input shows the no_file toast and returns an empty list rather than
     * null.
     */
    private ArrayList<File> toFileList(List<String> filePaths) {
        ArrayList<File> files = new ArrayList<>();
        if (filePaths == null || filePaths.size() == 0) {
            Toast.makeText(this, getString(R.string.no_file), Toast.LENGTH_SHORT).show();
            return files;
        }
        for (String filePath : filePaths) {
            files.add(new File(filePath));
        }

        // Hidden names (leading dot) are dropped unless display_hidden_folder is true; with it
        // false, "/a/.cache" and "/a/b.txt" yield only b.txt. Iterator.remove avoids the
        // ConcurrentModificationException a for-each removal would throw.
        Iterator<File> it = files.iterator();
        while (it.hasNext()) {
            File f = it.next();
            if (f.getName().startsWith(".") && !(boolean) PreferenceUtils.getPreference(FileListActivity.this, "display_hidden_folder", false)) {
                it.remove();
            }
        }
        return files;
    }

    /**
     * Moves by copying every selected entry into targetPath and then deleting the sources whose
     * copy succeeded. The copy loop finishes before any delete starts, so no source is removed
     * while other entries are still being copied.
     */
    private void moveSelectedTo(final String targetPath) {
        new AlertDialog.Builder(this).setTitle(R.string.move_to).setMessage(targetPath).setPositiveButton(R.string.ok, (dialog, which) -> {
            final LoadingDialog loadingDialog = new LoadingDialog.Builder(FileListActivity.this).setMessage(getString(R.string.waitting)).create();
            loadingDialog.show();
            // Runs on a worker thread. The deletes walk the list of copied entries, because the
            // refreshes they queue clear selectedFiles on the UI thread.
            new Thread(() -> {
                ArrayList<File> copied = new ArrayList<>();
                // Every entry is attempted even after a failure; only those whose copy reported
                // success are added to copied.
                for (File selectedFile : selectedFiles) {
                    boolean isSuccess;
                    if (selectedFile.isDirectory()) {
                        isSuccess = FileUtils.copyFolder(targetPath, selectedFile.getAbsolutePath());
                    } else {
                        isSuccess = FileUtils.copyFile(targetPath, selectedFile.getAbsolutePath());
                    }
                    if (isSuccess) {
                        copied.add(selectedFile);
                    }
                    // The target folder's refresh broadcast goes out after every entry, whether or
                    // not that copy succeeded.
                    Intent intent = new Intent("CHANGE_FILE_RECEIVER_REFRESH");
                    intent.putExtra("dirPath", targetPath);
                    FileListActivity.this.sendBroadcast(intent);
                }

                // Sources whose copy failed stay in place; three selected entries with one failed
                // copy give two deletes, two source-folder broadcasts and two refresh messages.
                for (File selectedFile : copied) {
                    FileUtils.delete(selectedFile);
                    Intent intent = new Intent("CHANGE_FILE_RECEIVER_REFRESH");
                    intent.putExtra("dirPath", selectedFile.getParent());
                    FileListActivity.this.sendBroadcast(intent);
                    handler.sendEmptyMessage(refreshWhat);
                }
                loadingDialog.dismiss();
            }).start();
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Copies each selected entry into targetPath on a worker thread. Each entry posts its own
     * success or failure toast and a refresh.
     */
    private void copySelectedTo(final String targetPath) {
        new AlertDialog.Builder(FileListActivity.this).setTitle(R.string.copy_to).setMessage(targetPath).setPositiveButton(R.string.ok, (dialog, which) -> {
            final LoadingDialog loadingDialog = new LoadingDialog.Builder(FileListActivity.this).setMessage(getString(R.string.waitting)).create();
            loadingDialog.show();
            new Thread(() -> {
                // Iterates a snapshot because each refresh message queued below clears
                // selectedFiles on the UI thread while this loop is still running.
                for (File selectedFile : new ArrayList<>(selectedFiles)) {
                    boolean isSuccess ;
                    if (selectedFile.isDirectory()) {
                        isSuccess = FileUtils.copyFolder(targetPath, selectedFile.getAbsolutePath());
                    } else {
                        isSuccess = FileUtils.copyFile(targetPath, selectedFile.getAbsolutePath());
                    }
                    // Path the copy is expected to have inside targetPath, e.g. target /sdcard/dst
                    // and source /x/a.txt give /sdcard/dst/a.txt; it is broadcast only on success.
                    String newFileName = targetPath + File.separator + selectedFile.getName();
                    if (isSuccess) {
                        Intent intent = new Intent("CHANGE_FILE_RECEIVER_NEW_FILE");
                        intent.putExtra("NewFile", newFileName);
                        FileListActivity.this.sendBroadcast(intent);
                    }
                    // A new Message per entry carries that entry's result, so N selected entries
                    // give N toasts and N refreshes.
                    Message message = new Message();
                    message.what = copyResultWhat;
                    message.obj = isSuccess;
                    handler.sendMessage(message);
                    handler.sendEmptyMessage(refreshWhat);
                }
                loadingDialog.dismiss();
            }).start();
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Sets the action bar title from the "title" extra, loads the "filePaths" extra once, then
     * builds the list and an empty selection; needs adapter to exist, so it runs after
     * initRecyclerView.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        if (filePaths.size() == 0) {
            filePaths.addAll(intent.getStringArrayListExtra("filePaths"));
        }
        reloadFileList();
        resetSelection();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new FileListAdapter(FileListActivity.this, items);
        recyclerView.setAdapter(adapter);
        adapter.setActionListener(new FileListAdapter.FileActionListener() {
            @Override
            public void onItemClick(int position) {
                // In selection mode a tap toggles the row's check and keeps selectedFiles in step;
                // outside it, a tap opens regular files only and directories do nothing.
                if (adapter.isSelectionMode()) {
                    items.get(position).setChecked(!items.get(position).isChecked());
                    adapter.notifyItemChanged(position);
                    if (items.get(position).isChecked()) {
                        selectedFiles.add(items.get(position).getFile());
                    } else {
                        selectedFiles.remove(items.get(position).getFile());
                    }
                    updateActionStatus();
                } else {
                    String filePath = items.get(position).getFile().getAbsolutePath();
                    File file = new File(filePath);
                    if (file.isFile()) {
                        Intent newIntent = FileIntents.createOpenIntent(FileListActivity.this, filePath);
                        startActivity(newIntent);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                // A long press flips selection mode. Entering it checks only the pressed row, so
                // selectedFiles holds one File; leaving it unchecks every row and leaves the set
                // empty.
                adapter.setSelectionMode(!adapter.isSelectionMode());
                selectedFiles.clear();
                for (ItemBean fileInfo : items) {
                    if (adapter.isSelectionMode() && fileInfo.getFile().equals(items.get(position).getFile())) {
                        fileInfo.setChecked(true);
                        selectedFiles.add(fileInfo.getFile());
                    } else {
                        fileInfo.setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
                updateActionStatus();
                return true;
            }
        });
        // The checkbox toggles a row the same way as a tap in selection mode, but without testing
        // isSelectionMode first.
        adapter.setCheckListener(position -> {
            items.get(position).setChecked(!items.get(position).isChecked());
            adapter.notifyItemChanged(position); //注意这里使用带参数的方法
            //当前条目在adapter中的位置为position
            if (items.get(position).isChecked()) {
                selectedFiles.add(items.get(position).getFile());
            } else {
                selectedFiles.remove(items.get(position).getFile());
            }
            updateActionStatus();
        });
    }

    /**
     * Maps the selection to a menu state: none selected gives None, two or more give Select_Multi,
     * and exactly one gives Select_Zip or Select_One depending on the file name's ending.
     */
    private void updateActionStatus() {
        if (selectedFiles.size() == 0) {
            actionStatus = ActionStatusEnum.None;
        } else if (selectedFiles.size() == 1) {
            // The loop body runs once, since the set holds one File here; it only serves to read
            // that element.
            for (File selectedFile : selectedFiles) {
                    String filePath = selectedFile.getName();
                    // endsWith is case-sensitive, so "report.7z" gives Select_Zip while
                    // "photo.ZIP" gives Select_One.
                    if (filePath.endsWith(".zip") ||
                            filePath.endsWith(".7z") ||
                            filePath.endsWith(".rar")) {
                        actionStatus = ActionStatusEnum.Select_Zip;
                    } else {
                        actionStatus = ActionStatusEnum.Select_One;
                    }
            }
        } else {
            actionStatus = ActionStatusEnum.Select_Multi;
        }
        invalidateOptionsMenu();
    }

    private void reloadFileList() {
        items.clear();
        // Notifying right after clearing keeps the RecyclerView from binding to positions that no
        // longer exist while the list is rebuilt.
        adapter.notifyDataSetChanged();
        ArrayList<File> fileList = toFileList(filePaths);
        // The stored sort code defaults to the Type code; the first SortType whose code matches
        // sorts the list, and if none matches the order of filePaths is kept.
        int sel = (int) PreferenceUtils.getPreference(FileListActivity.this, "SortType", SortFileHelper.SortType.Type.getCode());
        for (SortFileHelper.SortType sortType : SortFileHelper.SortType.values()) {
            if (sortType.getCode() == sel) {
                SortFileHelper.sortFiles(fileList, sortType);
                break;
            }
        }
        for (File file : fileList
                ) {
            // Paths that no longer exist are skipped, and each new row starts unchecked. No notify
            // follows here; callers such as the refresh handler run resetSelection next, which
            // notifies the adapter.
            if (file.exists()) {
                ItemBean fileInfo = new ItemBean(file, false);
                items.add(fileInfo);
            }
        }
    }

    /**
     * Leaves selection mode and empties the selection, then refreshes the rows and the menu; row
     * check flags are left as they are.
     */
    private void resetSelection() {
        adapter.setSelectionMode(false);
        selectedFiles.clear();
        adapter.notifyDataSetChanged();
        updateActionStatus();
    }

    /**
     * Does nothing for null. Focus is requested before asking InputMethodManager, so the keyboard
     * attaches to this field; the dialogs call it from their OnShowListener, once the field is on
     * screen.
     */
    public void showSoftInput(EditText et) {
        if (et != null) {
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            et.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, 0);
        }
    }

    /**
     * Rebuilds selectedFiles from filePaths through toFileList, with the same hidden-name filter,
     * rather than from items. Rows are marked checked only while selection mode is on, but the set
     * is filled either way.
     */
    public void selectAll() {
        ArrayList<File> fileList = toFileList(filePaths);
        selectedFiles.clear();
        selectedFiles.addAll(fileList);
        for (ItemBean fileInfo : items) {
            if (adapter.isSelectionMode()) {
                fileInfo.setChecked(true);
            }
        }
        adapter.notifyDataSetChanged();
        updateActionStatus();
    }

    /**
     * Acts only when exactly one File is selected, which the loop extracts and passes to
     * FileOpener.open; with none or several, nothing happens.
     */
    public void sendSelected() {
        if (selectedFiles.size() == 0) {
            return;
        }
        if (selectedFiles.size() == 1) {
            File file = null;
            for (File selectedFile : selectedFiles) {
                file = selectedFile;
            }
            FileOpener.open(FileListActivity.this, file);
        }
    }

    /**
     * One selected File shows its name as title and absolute path as message; several show a title
     * such as "3 Files" and one path per line; none shows nothing.
     */
    public void showDetail() {
        if (selectedFiles.size() == 1) {
            File file = null;
            for (File selectedFile : selectedFiles) {
                file = selectedFile;
            }
            if (file == null) {
                return;
            }
            new AlertDialog.Builder(FileListActivity.this).setTitle(file.getName()).setMessage(file.getAbsolutePath()).create().show();
        } else if (selectedFiles.size() > 1) {
            StringBuilder sb = new StringBuilder();
            for (File selectedFile : selectedFiles) {
                sb.append(selectedFile.getAbsolutePath()).append("\n");
            }
            String title = selectedFiles.size() + " Files";
            new AlertDialog.Builder(FileListActivity.this).setTitle(title).setMessage(sb.toString()).create().show();
        }
    }

    public void renameSelected() {
        View layout = LayoutInflater.from(FileListActivity.this).inflate(R.layout.dialog_input, null);
        final EditText et = layout.findViewById(R.id.tv_input);
        // Prefills the field with the name of the last File the set iterates; the menu offers
        // rename only when one File is selected, so this is normally its name.
        for (File selectedFile : selectedFiles) {
            et.setText(selectedFile.getName());
        }

        // The positive button gets a null listener and is replaced after show(), because the
        // default handler would dismiss the dialog even when the name is empty; getButton returns
        // null before show(), so this order is needed.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.rename)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null).create();
        dialog.setOnShowListener(dialogInterface -> showSoftInput(et));
        dialog.show();

        //重写监听事件
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> {
            String newName = et.getText().toString().trim();
            if (TextUtils.isEmpty(newName)) {
                Toast.makeText(FileListActivity.this, getString(R.string.no_name), Toast.LENGTH_SHORT).show();
                return;
            } else {
                dialog.dismiss();
            }
            for (File selectedFile : selectedFiles) {
                String fromPath = selectedFile.getAbsolutePath();
                // The new path keeps the parent folder and swaps the name: "/sdcard/a/old.txt"
                // with "new.txt" gives "/sdcard/a/new.txt". FileUtils.rename takes the target
                // first and the source second.
                String toPath = fromPath.substring(0, fromPath.lastIndexOf("/")) + File.separator + newName;
                if (FileUtils.rename(toPath, fromPath)) {
                    // 更新文件管理器中目录内容
                    Intent intent = new Intent("CHANGE_FILE_RECEIVER_MODIFY");
                    intent.putExtra("newFilePath", toPath);
                    intent.putExtra("oldFilePath", fromPath);
                    FileListActivity.this.sendBroadcast(intent);

                    // Queued per successful rename; the reload runs after this click handler
                    // returns, since both are on the UI thread.
                    handler.sendEmptyMessage(refreshWhat);
                } else {
                    Toast.makeText(FileListActivity.this, getString(R.string.rename_failure), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Lists the targets numbered from 1, e.g. "1.a.txt" and "2.b" on separate lines, and deletes
     * them only after the user confirms.
     */
    public void deleteSelected() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (File selectedFile : selectedFiles) {
            i++;
            sb.append(i).append(".").append(selectedFile.getName()).append("\n");
        }
        final String title = getString(R.string.delete_tips);
        new AlertDialog.Builder(FileListActivity.this).setIcon(R.drawable.ic_attention).setTitle(title).setMessage(sb.toString()).setPositiveButton(R.string.ok, (dialog, which) -> {
            final LoadingDialog loadingDialog = new LoadingDialog.Builder(FileListActivity.this).setMessage(getString(R.string.waitting)).create();
            loadingDialog.show();
            new Thread(() -> {
                // Only paths whose delete returned true are collected and broadcast under the
                // "selectFile" extra, so failed deletes are not reported as removed.
                ArrayList<String> deletePaths = new ArrayList<>();
                for (File selectedFile : selectedFiles) {
                    if (FileUtils.delete(selectedFile)) {
                        deletePaths.add(selectedFile.getAbsolutePath());
                    }
                }
                loadingDialog.dismiss();
                selectedFiles.clear();

                Intent intent = new Intent("CHANGE_FILE_RECEIVER_DELETE");
                intent.putStringArrayListExtra("selectFile", deletePaths);
                FileListActivity.this.sendBroadcast(intent);

                // One refresh for the whole batch, unlike move and copy, which queue one per
                // entry.
                handler.sendEmptyMessage(refreshWhat);
            }).start();
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    public void zipSelected() {
        final View layout = LayoutInflater.from(FileListActivity.this).inflate(R.layout.dialog_compress, null);
        final LinearLayout passwordContainer = layout.findViewById(R.id.pass_word_layout);
        final TextInputLayout nameLayout = layout.findViewById(R.id.name_layout);
        final TextInputLayout passwordLayout = layout.findViewById(R.id.pwd_layout);
        final TextInputLayout confirmPassLayout = layout.findViewById(R.id.cfm_pwd_layout);
        final EditText compressName = layout.findViewById(R.id.compress_name);
        final EditText compressPass = layout.findViewById(R.id.compress_password);
        final EditText compressPassConfirm = layout.findViewById(R.id.compress_confirm_password);
        final Spinner format = layout.findViewById(R.id.format);

        SwitchCompat showPwd = layout.findViewById(R.id.show_pwd);
        // The switch only shows or hides the password fields; values already typed still count in
        // the validation below when hidden.
        showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        final AlertDialog zipDialog = new AlertDialog.Builder(FileListActivity.this)
                .setTitle(R.string.zip)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null).create();

        zipDialog.setOnShowListener(dialog -> showSoftInput(compressName));
        zipDialog.show();

        //重写监听事件
        Button positiveButton = zipDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Validates the compress dialog and keeps it open on any error by returning before
        // dismiss; nothing happens at all if the format spinner text is empty.
        positiveButton.setOnClickListener(v -> {
            String fileName = compressName.getText().toString().trim();
            String pass = compressPass.getText().toString().trim();
            String confirm = compressPassConfirm.getText().toString().trim();
            String formatStr = format.getSelectedItem().toString().trim();
            if (!TextUtils.isEmpty(formatStr)) {
                // Copied into a list because the compress calls take a List and resetSelection
                // clears selectedFiles afterwards.
                ArrayList<File> files = new ArrayList<>(selectedFiles);
                if (selectedFiles.size() > 0) {
                    if (TextUtils.isEmpty(fileName)) {
                        nameLayout.setError(getString(R.string.required));
                        return;
                    }
                    // The password branch runs when either field has text. Pass "" with confirm
                    // "x" flags the password field; pass "abc" with confirm "" flags the confirm
                    // field; "abc" with "abd" shows pwd_def on the confirm field.
                    if (!(TextUtils.isEmpty(pass) && TextUtils.isEmpty(confirm))) {
                        if (TextUtils.isEmpty(pass) && !TextUtils.isEmpty(confirm)) {
                            passwordLayout.setError(getString(R.string.required));
                            return;
                        }
                        if (!TextUtils.isEmpty(pass) && TextUtils.isEmpty(confirm)) {
                            confirmPassLayout.setError(getString(R.string.required));
                            return;
                        }
                        if (!pass.equals(confirm)) {
                            confirmPassLayout.setError(getString(R.string.pwd_def));
                            return;
                        }
                        if (pass.equals(confirm)) {
                            // The archive goes to the external storage root; the name and the
                            // spinner's format text are joined with nothing in between, then a
                            // separator joins them to the root.
                            CommandBuilder.compressWithPassword(FileListActivity.this, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName + formatStr, pass, files);
                            zipDialog.dismiss();
                        }

                    } else {
                        CommandBuilder.compress(FileListActivity.this, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName + formatStr, files);
                        zipDialog.dismiss();
                    }
                    // Sent right after the compress call returns, telling listeners to refresh the
                    // storage root where the archive is written.
                    Intent intent = new Intent("CHANGE_FILE_RECEIVER_REFRESH");
                    intent.putExtra("dirPath", Environment.getExternalStorageDirectory().getAbsolutePath());
                    this.sendBroadcast(intent);
                    resetSelection();
                } else {
                    Toast.makeText(FileListActivity.this, getString(R.string.select_file_first), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * With no volume list, shows a toast and stops. With one volume, the folder chooser opens at
     * external storage; with several, the user first picks a volume path, and the chosen folder
     * goes to moveSelectedTo.
     */
    public void moveSelected() {
        ArrayList<String> volumePaths = StorageUtils.getVolumePaths(FileListActivity.this);
        if (volumePaths == null) {
            Toast.makeText(FileListActivity.this, "未发现存储设备", Toast.LENGTH_SHORT).show();
            return;
        }
        if (volumePaths.size() == 1) {
            FileChooser.show(FileListActivity.this, getString(R.string.copy_to), Environment.getExternalStorageDirectory(), destination -> moveSelectedTo(destination.getAbsolutePath()));
        } else {
            // This local array shadows the items field, so inside this branch items means the
            // volume paths, not the rows.
            String[] items = new String[volumePaths.size()];
            volumePaths.toArray(items);
            new AlertDialog.Builder(this).setTitle("选择存储位置").setItems(items, (dialogInterface, i) -> {
                final String item = items[i];
                FileChooser.show(FileListActivity.this, getString(R.string.copy_to), new File(item), destination -> moveSelectedTo(destination.getAbsolutePath()));
            }).create().show();
        }
    }

    /**
     * Same volume and folder choice as moveSelected, but the chosen folder is passed to
     * copySelectedTo.
     */
    public void copySelected() {
        ArrayList<String> volumePaths = StorageUtils.getVolumePaths(FileListActivity.this);
        if (volumePaths == null) {
            Toast.makeText(FileListActivity.this, "未发现存储设备", Toast.LENGTH_SHORT).show();
            return;
        }
        if (volumePaths.size() == 1) {
            FileChooser.show(FileListActivity.this, getString(R.string.copy_to), Environment.getExternalStorageDirectory(), destination -> copySelectedTo(destination.getAbsolutePath()));
        } else {
            String[] items = new String[volumePaths .size()];
            volumePaths.toArray(items);
            new AlertDialog.Builder(this).setTitle("选择存储位置").setItems(items, (dialogInterface, i) -> {
                final String item = items[i];
                FileChooser.show(FileListActivity.this, getString(R.string.copy_to), new File(item), destination -> copySelectedTo(destination.getAbsolutePath()));
            }).create().show();
        }
    }

    /**
     * Picks a destination folder the same way as moveSelected, then extracts the archive into it.
     * The menu offers unzip only in the Select_Zip state, where one File is selected, so the loop
     * yields that archive.
     */
    public void unzipSelected() {
        ArrayList<String> volumePaths = StorageUtils.getVolumePaths(FileListActivity.this);
        if (volumePaths == null) {
            Toast.makeText(FileListActivity.this, "未发现存储设备", Toast.LENGTH_SHORT).show();
            return;
        }
        if (volumePaths.size() == 1) {
            FileChooser.show(FileListActivity.this, getString(R.string.copy_to), Environment.getExternalStorageDirectory(), destination -> {
                File file = null;
                for (File selectedFile : selectedFiles) {
                    file = selectedFile;
                }
                // If the selection was cleared while the chooser was open, nothing is extracted.
                if (file == null) {
                    return;
                }
                CommandBuilder.extract(FileListActivity.this, file.getAbsolutePath(), destination.getAbsolutePath());
                resetSelection();
            });
        } else {
            String[] items = new String[volumePaths .size()];
            volumePaths.toArray(items);
            new AlertDialog.Builder(this).setTitle("选择存储位置").setItems(items, (dialogInterface, i) -> {
                final String item = items[i];
                FileChooser.show(FileListActivity.this, getString(R.string.copy_to), new File(item), destination -> {
                    File file = null;
                    for (File selectedFile : selectedFiles) {
                        file = selectedFile;
                    }
                    if (file == null) {
                        return;
                    }
                    CommandBuilder.extract(FileListActivity.this, file.getAbsolutePath(), destination.getAbsolutePath());
                    resetSelection();
                });
            }).create().show();
        }
    }

    /**
     * Handles results carrying a "path" extra: request 100 extracts the selected archive there,
     * 101 moves and 102 copies the selection there. Results other than RESULT_OK, or with no data,
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            if (requestCode == 100) {
                File file = null;
                for (File selectedFile : selectedFiles) {
                    file = selectedFile;
                }
                if (file == null) {
                    return;
                }
                String path = data.getStringExtra("path");
                CommandBuilder.extract(FileListActivity.this, file.getAbsolutePath(), path);
                resetSelection();
            } else if (requestCode == 102) {
                copySelectedTo(data.getStringExtra("path"));
            } else if (requestCode == 101) {
                moveSelectedTo(data.getStringExtra("path"));
            }
        }
    }

    /**
     * While in selection mode, Back leaves it and clears every check and the selection instead of
     * closing the activity.
     */
    @Override
    public void onBackPressed() {
        if (adapter.isSelectionMode()) {
            adapter.setSelectionMode(!adapter.isSelectionMode());
            for (ItemBean fileInfo : items) {
                fileInfo.setChecked(false);
            }
            adapter.notifyDataSetChanged();
            selectedFiles.clear();
            updateActionStatus();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * initRecyclerView must run before loadIntentData, because building the list uses adapter. The
     * title given to setupToolbar is replaced by the "title" extra when an action bar exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        setupToolbar("垃圾清理");
        initRecyclerView();
        loadIntentData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Flips the hidden-files preference and rebuilds the list with the new filter; selection
        // mode is kept.
        if (id == R.id.action_show_hidden_files) {
            boolean nowState = !(boolean) PreferenceUtils.getPreference(this, "display_hidden_folder", false);
            PreferenceUtils.putPreference(this, "display_hidden_folder", nowState);
            reloadFileList();
        } else if (id == R.id.action_delete) {
            deleteSelected();
        } else if (id == R.id.action_select_all) {
            selectAll();
        } else if (id == R.id.action_move) {
            moveSelected();
        } else if (id == R.id.action_copy) {
            copySelected();
        } else if (id == R.id.action_rename) {
            renameSelected();
        } else if (id == R.id.action_send) {
            sendSelected();
        } else if (id == R.id.action_unzip) {
            unzipSelected();
        } else if (id == R.id.action_zip) {
            zipSelected();
        } else if (id == R.id.action_detail) {
            showDetail();
        } else if (id == R.id.action_name || id == R.id.action_desc_name || id == R.id.action_data || id == R.id.action_desc_data || id == R.id.action_size || id == R.id.action_type) {
            for (SortFileHelper.SortType st : SortFileHelper.SortType.values()) {
                if (st.getCode() == id) {
                    PreferenceUtils.putPreference(this, "SortType", id);

                    Intent intent = new Intent("CHANGE_FILE_RECEIVER_REFRESH");
                    intent.putExtra("SortType", id);
                    this.sendBroadcast(intent);

                    reloadFileList();

                    resetSelection();
                    break;
                }
            }
        }

        // Every branch falls through to the superclass result; nothing here returns true itself.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only reveals items, never hides them, so items not listed for a state keep the visibility
     * set in the menu resource. Select_Zip is Select_One plus unzip, Select_Multi drops rename and
     * send, and Hide shows its own three items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        switch (actionStatus) {
            case None:
                boolean isDisplay = (boolean) PreferenceUtils.getPreference(FileListActivity.this, "display_hidden_folder", false);
                menu.findItem(R.id.action_show_hidden_files).setChecked(isDisplay).setVisible(true);
                menu.findItem(R.id.action_sort_by).setVisible(true);
                break;
            case Select_One:
                menu.findItem(R.id.action_delete).setVisible(true);
                menu.findItem(R.id.action_select_all).setVisible(true);
                menu.findItem(R.id.action_move).setVisible(true);
                menu.findItem(R.id.action_copy).setVisible(true);
                menu.findItem(R.id.action_rename).setVisible(true);
                menu.findItem(R.id.action_send).setVisible(true);
                menu.findItem(R.id.action_zip).setVisible(true);
                menu.findItem(R.id.action_detail).setVisible(true);
                break;
            case Select_Multi:
                menu.findItem(R.id.action_delete).setVisible(true);
                menu.findItem(R.id.action_select_all).setVisible(true);
                menu.findItem(R.id.action_move).setVisible(true);
                menu.findItem(R.id.action_copy).setVisible(true);
                menu.findItem(R.id.action_zip).setVisible(true);
                menu.findItem(R.id.action_detail).setVisible(true);
                break;
            case Select_Zip:
                menu.findItem(R.id.action_delete).setVisible(true);
                menu.findItem(R.id.action_select_all).setVisible(true);
                menu.findItem(R.id.action_move).setVisible(true);
                menu.findItem(R.id.action_copy).setVisible(true);
                menu.findItem(R.id.action_rename).setVisible(true);
                menu.findItem(R.id.action_send).setVisible(true);
                menu.findItem(R.id.action_unzip).setVisible(true);
                menu.findItem(R.id.action_zip).setVisible(true);
                menu.findItem(R.id.action_detail).setVisible(true);
                break;
            case Hide:
                menu.findItem(R.id.action_remote).setVisible(true);
                menu.findItem(R.id.action_file_transfer).setVisible(true);
                menu.findItem(R.id.action_text_editor).setVisible(true);
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
