/*
 * Shows a bottom-sheet folder picker and hands the folder being browsed to a callback when
 * confirmed. show loads the start folder's subdirectories into the shared static list items and
 * builds the sheet around a FileListAdapter that reads that same list. Tapping a row or pressing
 * Back refills items in place, updates currentDir and the path label, and calls
 * notifyDataSetChanged. Back closes the sheet at a storage volume root or the filesystem root.
 * Every field is static, so only one chooser exists at a time.
 */
package cn.briroza.p7zip.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.entity.ItemBean;

import com.jiangtao.base.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FileChooser {
    /**
     * These statics are shared between the listeners built in show and
     * FileChooserDialog.onKeyDown.
     */
    private static FileListAdapter adapter;
    /**
     * One list object for the whole class: loadItems clears and refills it, never replaces it, so
     * the adapter holding the reference sees each change after notifyDataSetChanged.
     */
    private static List<ItemBean> items = new ArrayList<>();
    private static FileChooserDialog dialog;

    /**
     * The folder whose subfolders are listed, and the value the confirm button returns.
     */
    private static File currentDir;
    private static TextView pathView;

    public static void show(Context context, String title, File defaultPath,
                            FileSelectListener callBack) {
        // A null start folder shows nothing and leaves the earlier state as it was.
        if (defaultPath == null) {
            return;
        }

        currentDir = defaultPath;
        loadItems(context, defaultPath);

        // A dialog still showing is replaced, so the new list, title and callback are used.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new FileChooserDialog(context);
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.file_system_bottom_sheet_dialog, null);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(title);

        // Confirm returns currentDir, the folder currently open, not a tapped row.
        toolbar.findViewById(R.id.btnRight).setOnClickListener(v -> {
            dialog.dismiss();
            // Nulling dialog tells later show calls and the Back handler that no sheet is open.
            dialog = null;
            callBack.onFileSelected(currentDir);
        });

        toolbar.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            dialog.dismiss();
            dialog = null;
        });

        pathView = view.findViewById(R.id.dir);
        pathView.setText(currentDir.getAbsolutePath());

        RecyclerView recyclerView = view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter gets the same list that loadItems refills.
        adapter = new FileListAdapter(context, items);
        adapter.setItemClickListener(new FileListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The File must be read before loadItems, which clears items. Since only
                // directories are listed, every tap goes one level deeper.
                File file = items.get(position).getFile();
                loadItems(context, file);
                currentDir = file;

                pathView.setText(currentDir.getAbsolutePath());
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Long presses are not consumed.
                return false;
            }
        });

        recyclerView.setAdapter(adapter);

        dialog.setContentView(view);
        // With cancel off, Back and outside taps do not close the sheet by themselves; it closes
        // through the toolbar buttons or FileChooserDialog's Back handling.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Lists the visible entries, sorts them by the saved "SortType" code (default: the Type code),
     * then keeps only directories. A code that matches no SortType leaves the listing order
     * unsorted.
     */
    private static void loadItems(Context context, File currentDir) {
        ArrayList<File> tempFiles = new ArrayList<>(listVisibleFiles(context, currentDir));
        int sortType = (int) PreferenceUtils.getPreference(context, "SortType", SortFileHelper.SortType.Type.getCode());
        for (SortFileHelper.SortType type : SortFileHelper.SortType.values()) {
            if (type.getCode() == sortType) {
                SortFileHelper.sortFiles(tempFiles, type);
                break;
            }
        }
        items.clear();

        for (File f : tempFiles) {
            // Plain files are dropped here, so the chooser only ever shows folders.
            if (f.isDirectory()) {
                ItemBean item = new ItemBean(f, false);
                items.add(item);
            }
        }
    }

    /**
     * listFiles returns null for an unreadable or non-directory path; this gives an empty list, so
     * the chooser shows no rows.
     */
    private static ArrayList<File> listVisibleFiles(Context context, File currentDir) {
        File[] files = currentDir.listFiles();
        ArrayList<File> visibleFiles = new ArrayList<>();
        if (files == null) {
            return visibleFiles;
        }

        // The entries are copied into an ArrayList because the list from Arrays.asList is
        // fixed-size and rejects Iterator.remove.
        visibleFiles.addAll(Arrays.asList(files));

        for (Iterator<File> it = visibleFiles.iterator(); it.hasNext(); ) {
            File file = it.next();
            // Dot-prefixed names are removed unless "display_hidden_folder" is true; the
            // preference is read once per such entry.
            if (file.getName().startsWith(".")) {
                boolean displayHiddenFolder = (boolean) PreferenceUtils.getPreference(context, "display_hidden_folder", false);
                if (!displayHiddenFolder) {
                    it.remove();
                }
            }
        }

        return visibleFiles;
    }

    public interface FileSelectListener {
        void onFileSelected(File file);
    }

    static class FileListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private Context context;
        private List<ItemBean> items;
        private List<PackageInfo> packageInfos;
        private ItemClickListener listener;

        public FileListAdapter(Context context, List<ItemBean> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public
        @NonNull
        FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_filelist, parent, false);
            return new FileViewHolder(view);
        }

        public void setItemClickListener(ItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * pos comes from getAdapterPosition, not the position argument, and the click lambdas
         * below capture that same value.
         */
        public void bindItem(@NonNull final FileViewHolder holder, int position) {
            int pos = holder.getAdapterPosition();

            holder.file = items.get(pos).getFile();
            boolean isDir = holder.file.isDirectory();

            holder.nameView.setText(holder.file.getName());
            // The color is set on both branches, so a recycled row never keeps the previous row's
            // color.
            boolean flowColor = (boolean) PreferenceUtils.getPreference(context, "file_name_flow_theme", false);
            if (flowColor) {
                int color = ThemeUtils.getThemeColor(context);
                holder.nameView.setTextColor(color);
            } else {
                holder.nameView.setTextColor(Color.BLACK);
            }

            boolean isBold;
            if (isDir) {
                isBold = (boolean) PreferenceUtils.getPreference(context, "dir_show_bold", false);
            } else {
                isBold = (boolean) PreferenceUtils.getPreference(context, "file_show_bold", false);
            }

            // Bold is likewise set explicitly both ways because row views are reused.
            if (isBold) {
                holder.nameView.getPaint().setFakeBoldText(true);//加粗
            } else {
                holder.nameView.getPaint().setFakeBoldText(false);
            }

            if (isDir) {
                // Negative counts mean not a directory (-1) or unreadable (-2) and show blank. For
                // example, 3 uses child_file_count_more; 0 or 1 uses child_file_count.
                int count = countChildren(holder.file);
                if (count < 0) {
                    holder.countView.setText("");
                } else if (count > 1) {
                    holder.countView.setText(String.format(context.getString(R.string.child_file_count_more), count));
                } else {
                    holder.countView.setText(String.format(context.getString(R.string.child_file_count), count));
                }
                holder.iconView.setImageResource(R.mipmap.ic_launcher_myfiles);
                String parentDir = holder.file.getParentFile().getAbsolutePath();
                // Only folders directly under that path get an extra icon, found by treating the
                // folder name as a package name; an unknown name gives null, which clears the
                // image.
                if (parentDir.equals("/storage/emulated/0/Android/data")) {
                    Drawable appIcon = loadAppIcon(context, holder.file.getName());
                    holder.subIconView.setImageDrawable(appIcon);
                    holder.subIconView.setVisibility(View.VISIBLE);
                } else {
                    holder.subIconView.setVisibility(View.GONE);
                }
            }

            boolean canRead = holder.file.canRead();
            boolean canWrite = holder.file.canWrite();
            boolean canExecute = holder.file.canExecute();

            // Builds an ls-style flag string; a readable, non-writable, executable folder shows
            // "dr-x".
            StringBuilder sb = new StringBuilder();
            sb.append(isDir ? "d" : "-");
            sb.append(canRead ? "r" : "-");
            sb.append(canWrite ? "w" : "-");
            sb.append(canExecute ? "x" : "-");
            holder.permissionView.setText(sb.toString());

            holder.timeView.setText(FormatUtils.formatDate(holder.file.lastModified()));

            // Without a listener the rows get no click handlers.
            if (listener != null) {
                holder.itemView.setOnClickListener((v) -> listener.onItemClick(pos));
                holder.itemView.setOnLongClickListener((v) -> listener.onItemLongClick(pos));
            }

            // The checkbox is always hidden in this chooser.
            holder.checkBox.setVisibility(View.GONE);
            if (isDir) {
                holder.rightIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns the number of children, minus dot-prefixed ones when hidden folders are off: 5
         * children with 2 hidden gives 3.
         */
        private int countChildren(File file) {
            if (!file.isDirectory()) {
                return -1;
            }

            File[] children = file.listFiles();
            if (children == null) {
                return -2;
            }

            int count = children.length;
            boolean displayHiddenFolder = (boolean) PreferenceUtils.getPreference(context, "display_hidden_folder", false);
            if (!displayHiddenFolder) {
                for (File child : children) {
                    if (child.getName().startsWith(".")) {
                        count--;
                    }
                }
            }
            return count;
        }

        private Drawable loadAppIcon(Context context, String appPackage) {
            PackageManager pm = context.getPackageManager();
            // The installed-package list is fetched once per adapter and cached; each lookup then
            // scans it in order.
            if (packageInfos == null) {
                packageInfos = pm.getInstalledPackages(0);
            }

            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                if (packageInfo.packageName.equals(appPackage)) {
                    return packageInfo.applicationInfo.loadIcon(pm);
                }
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((FileViewHolder) holder, position);
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * file is set in bindItem and holds the File shown in that row.
         */
        public class FileViewHolder extends RecyclerView.ViewHolder {
            final ImageView iconView;
            final ImageView subIconView;
            final TextView nameView;
            final TextView countView;
            final TextView timeView;
            final TextView permissionView;
            final CheckBox checkBox;
            final ImageView rightIcon;

            File file;

            public FileViewHolder(View view) {
                super(view);
                iconView = view.findViewById(R.id.item_icon);
                subIconView = view.findViewById(R.id.item_sub_icon);
                nameView = view.findViewById(R.id.content);
                countView = view.findViewById(R.id.child_count);
                timeView = view.findViewById(R.id.create_time);
                permissionView = view.findViewById(R.id.read_write_exe);
                checkBox = view.findViewById(R.id.checkbox);
                rightIcon = view.findViewById(R.id.image_right);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + nameView.getText() + "'";
            }
        }

        public interface ItemClickListener {
            void onItemClick(int position);

            boolean onItemLongClick(int position);
        }
    }

    /**
     * Sheet whose Back key walks up the folder tree instead of closing at once.
     */
    static class FileChooserDialog extends BottomSheetDialog {
        private Context context;

        public FileChooserDialog(@NonNull Context context) {
            super(context);

            this.context = context;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // If currentDir is one of the storage volume paths, Back closes the chooser rather
                // than moving above that volume.
                ArrayList<String> paths = StorageUtils.getVolumePaths(context);
                if (paths != null && paths.contains(currentDir.getAbsolutePath())) {
                    dialog.dismiss();
                    dialog = null;
                    return false;
                }

                File parentDir = currentDir.getParentFile();
                if (parentDir != null) {
                    // Same refresh order as a row tap: refill items, then move currentDir and the
                    // label, then notify the adapter.
                    loadItems(context, parentDir);
                    currentDir = parentDir;

                    pathView.setText(currentDir.getAbsolutePath());
                    adapter.notifyDataSetChanged();
                    // Returning true consumes Back, so the sheet stays open one level up.
                    return true;
                } else {
                    // getParentFile is null only at the filesystem root, where Back closes the
                    // chooser.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                        return false;
                    }
                }
            }

            // Keys other than Back get the dialog's default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
}
