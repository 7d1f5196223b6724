/*
 * Turns a list of ItemBean entries into RecyclerView rows that show each file's name, size or
 * child count, icon, permission string and modified time. The constructor looks through installed
 * packages once for a folder icon. onCreateViewHolder and onBindViewHolder pass straight to
 * createHolder and bindItem, and bindItem rereads display preferences on every bind. The
 * selectionMode and iconsPaused flags are set from outside and only take effect when rows are
 * bound again, so callers change them and then refresh the adapter. Row clicks and checkbox clicks
 * are passed by adapter position to the two listener interfaces declared at the end.
 */
package cn.briroza.p7zip.ui.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briroza.fileicon.FileIcons;
import cn.briroza.p7zip.R;
import cn.briroza.p7zip.entity.ItemBean;
import cn.briroza.p7zip.utils.FormatUtils;
import cn.briroza.p7zip.utils.ThemeUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jiangtao.base.PreferenceUtils;

import java.io.File;
import java.util.List;

/**
 * 文件列表适配器
 *
 */
public class FileListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Used for preferences, strings and resources, and cast to AppCompatActivity when an APK icon
     * result is posted back, so it must be such an activity whenever APK rows are shown.
     */
    private Context context;
    /**
     * The caller's list is kept by reference and read by position in bindItem, so the caller's
     * later edits show up after a notify call.
     */
    private List<ItemBean> items;
    /**
     * Filled on the first loadPackageIcon call and reused after that, so apps installed later are
     * not found by this adapter instance.
     */
    private List<PackageInfo> packages;
    private FileActionListener actionListener;
    /**
     * Stays null when no package matched in the constructor; bindItem then falls back to the
     * bundled folder mipmap.
     */
    private Drawable fileExplorerIcon;
    private CheckClickListener checkListener;

    /**
     * 是否开启多选模式标志
     */
    private boolean selectionMode = false;

    /**
     * 暂停加载图标
     */
    private boolean iconsPaused = false;

    public FileListAdapter(Context context, List<ItemBean> items) {
        this.context = context;
        this.items = items;

        //获取文件管理的图标
        PackageManager packageManager = context.getPackageManager();
        // This local list hides the field of the same name, so this scan does not fill the cache
        // that loadPackageIcon uses.
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packages) {
            // Exact package name match; the loop stops at the first hit.
            if ("com.android.fileexplorer".equals(packageInfo.packageName)) {
                //获取手机自带的文件管理器图标
                fileExplorerIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                break;
            }
        }
    }

    /**
     * 获取子文件的个数
     *
     * @param file 文件或文件夹
     * @return 子文件个数，不是文件夹返回-1，无法读取返回-2
     */
    private int countChildren(File file) {
        // Example: a folder holding "a.txt", ".cache" and "b" gives 3 with hidden folders shown
        // and 2 without; a plain file gives -1 and an unreadable folder gives -2.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            //返回-2表示无法读取文件夹内容
            if (null == files) {
                return -2;
            }

            //是否显示隐藏文件夹
            boolean displayHiddenFolder = (boolean) PreferenceUtils.getPreference(context, "display_hidden_folder", false);
            if (displayHiddenFolder) {
                return files.length;
            } else {
                int count = 0;
                for (File childFile : files) {
                    // Any name starting with a dot counts as hidden, whether it is a file or a
                    // folder.
                    if (!childFile.getName().startsWith(".")) {
                        count++;
                    }
                }
                return count;
            }
        } else {
            return -1;
        }
    }

    /**
     * 获取应用安装包图标
     *
     * @param pkgName 包名
     * @return 找不到时返回null
     */
    private Drawable loadPackageIcon(Context context, String pkgName) {
        // Returns null when no installed package has this name; setImageDrawable(null) then leaves
        // the sub icon empty.
        Drawable drawable = null;
        PackageManager packageManager = context.getPackageManager();
        //读取手机安装包信息
        if (packages == null) {
            // Flag 0 is used here, unlike the constructor's scan.
            packages = packageManager.getInstalledPackages(0);
        }

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if (packageInfo.packageName.equals(pkgName)) {
                //获取包图标
                drawable = packageInfo.applicationInfo.loadIcon(packageManager);
                break;
            }
        }

        return drawable;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent
     * @param viewType 视图类型
     * @return ViewHolder对象
     */
    @NonNull
    public FileViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_filelist, parent, false);
        return new FileViewHolder(view);
    }

    /**
     * 设置列表项事件监听
     *
     * @param checkListener 列表项事件监听
     */
    public void setCheckListener(CheckClickListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * 设置列表项事件监听
     *
     * @param actionListener 列表项事件监听
     */
    public void setActionListener(FileActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param position
     */
    public void bindItem(@NonNull FileViewHolder holder, int position) {
        // The position passed in is ignored; this holder position is also captured by the click
        // lambdas, so they report the position the row had when it was bound.
        final int adapterPosition = holder.getAdapterPosition();

        ItemBean itemBean = items.get(adapterPosition);
        // Records which file the row shows now; the APK icon callback compares against it to
        // detect reuse.
        holder.file = itemBean.getFile();

        boolean isDirectory = holder.file.isDirectory();
        //文件名
        holder.nameView.setText(holder.file.getName());

        /* 自定义样式 */
        boolean flowColor = (boolean) PreferenceUtils.getPreference(context, "file_name_flow_theme", false);
        //设置文件名字体颜色
        holder.nameView.setTextColor(flowColor ? ThemeUtils.getThemeColor(context) : Color.BLACK);

        boolean dirBold = (boolean) PreferenceUtils.getPreference(context, "dir_show_bold", false);
        boolean fileBold = (boolean) PreferenceUtils.getPreference(context, "file_show_bold", false);
        //是否设置字体加粗
        if (isDirectory ? dirBold : fileBold) {
            //加粗
            holder.nameView.getPaint().setFakeBoldText(true);
        } else {
            //不加粗
            holder.nameView.getPaint().setFakeBoldText(false);
        }

        //取消复用行上未完成的图片加载
        Glide.clear(holder.thumbnail);
        if (isDirectory) {
            int childFileCount = countChildren(holder.file);
            //设置文件夹子文件数
            if (childFileCount > 1) {
                holder.childCountView.setText(String.format(context.getString(R.string.child_file_count_more), childFileCount));
            } else {
                holder.childCountView.setText(String.format(context.getString(R.string.child_file_count), childFileCount));
            }

            //设置文件夹图标
            if (fileExplorerIcon == null) {
                holder.thumbnail.setImageResource(R.mipmap.ic_launcher_myfiles);
            } else {
                holder.thumbnail.setImageDrawable(fileExplorerIcon);
            }

            //Android/data目录需要显示每个安装包的小图标
            if (holder.file.getParentFile().getAbsolutePath().equals("/storage/emulated/0/Android/data")) {
                holder.subIcon.setImageDrawable(loadPackageIcon(context, holder.file.getName()));
                holder.subIcon.setVisibility(View.VISIBLE);
            } else {
                //隐藏小图标
                holder.subIcon.setVisibility(View.GONE);
            }
        } else {
            //格式化文件大小
            String formattedSize = FormatUtils.formatSize(holder.file.length());
            holder.childCountView.setText(formattedSize);

            //根据文件类型加载不同的图标
            int defaultIcon = FileIcons.getFileIcon(holder.file.getAbsolutePath());
            // The type icon is set first so a reused row never shows the previous file's picture
            // while a load runs.
            holder.thumbnail.setImageResource(defaultIcon);

            // The APK icon is cached on the item after the first load, and shown only if the row
            // still holds this item's file.
            if (defaultIcon == R.drawable.ic_android) {
                //多线程获取APK的图标
                if (itemBean.getIcon() == null) {
                    // While paused nothing starts and the default icon stays; the icon is still
                    // null afterwards, so the next bind after unpausing starts the load.
                    if (!iconsPaused) {
                        // Each bind of an uncached APK row starts its own thread, so scrolling
                        // back and forth can start several loads for one item.
                        new Thread(() -> {
                            Drawable drawable = FileIcons.loadApkIcon(context, itemBean.getFile().getAbsolutePath());
                            itemBean.setIcon(drawable);
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                // The result is still saved on the item even when the row now
                                // shows another file, so the next bind of that item takes the
                                // cached branch.
                                if (itemBean.getFile().equals(holder.file)) {
                                    holder.thumbnail.setImageDrawable(itemBean.getIcon());
                                }
                            });
                        }).start();
                    }
                } else {
                    holder.thumbnail.setImageDrawable(itemBean.getIcon());
                }
            } else {
                //是否图片文件
                if (FileIcons.isImageFile(holder.file.getAbsolutePath())) {
                    // Not affected by iconsPaused. The application context ties the load to the
                    // app lifecycle, and thumbnail(0.1f) shows a tenth-size version first.
                    Glide.with(context.getApplicationContext())
                            .load(holder.file.getAbsolutePath())
                            .centerCrop()
                            .placeholder(R.drawable.ic_png)//加载中显示图片
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .thumbnail(0.1f)
                            .dontAnimate()
                            .into(holder.thumbnail);
                }
            }

            //不需要显示小图标
            holder.subIcon.setVisibility(View.GONE);
            //隐藏右边的箭头
            holder.rightImage.setVisibility(View.GONE);
        }

        //读写权限信息提示
        boolean canRead = holder.file.canRead();
        boolean canWrite = holder.file.canWrite();
        boolean canExecute = holder.file.canExecute();
        // Example: a readable, writable, non-executable folder gives "drw-"; a file with only read
        // access gives "-r--".
        String permission = (isDirectory ? "d" : "-") + (canRead ? "r" : "-") + (canWrite ? "w" : "-") + (canExecute ? "x" : "-");
        holder.permissions.setText(permission);

        //格式化时间
        holder.createTime.setText(FormatUtils.formatDate(holder.file.lastModified()));

        //是否设置监听
        if (actionListener != null) {
            // Listeners are only assigned when a listener is set; with none, the row keeps
            // whatever listeners it already had.
            holder.itemView.setOnClickListener(v -> actionListener.onItemClick(adapterPosition));
            holder.itemView.setOnLongClickListener(v -> actionListener.onItemLongClick(adapterPosition));
        }

        //是否开启多选模式标志
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);

            //处理文件夹逻辑
            if (isDirectory) {
                holder.rightImage.setVisibility(View.GONE);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);

            //处理文件夹逻辑
            if (isDirectory) {
                holder.rightImage.setVisibility(View.VISIBLE);
            }
        }

        //设置CheckBox点击事件
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onCheckClick(adapterPosition);
                }
            }
        });

        //设置item背景
        boolean checked = itemBean.isChecked();
        // The highlight needs both flags; outside selection mode a checked item keeps its checked
        // state on the hidden checkbox.
        if (selectionMode && checked) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_h));
        } else {
            holder.itemView.setBackgroundColor(ThemeUtils.getBackgroundColor(context));
        }

        holder.checkBox.setChecked(checked);
    }

    /**
     * 设置暂停加载图标
     *
     * @param iconsPaused
     */
    public void setIconsPaused(boolean iconsPaused) {
        // Only gates the APK icon threads; Glide image loads in bindItem continue regardless.
        this.iconsPaused = iconsPaused;
    }

    /**
     * 获取当前是否多选模式
     *
     * @return
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * 设置多选模式开关
     *
     * @param selectionMode
     */
    public void setSelectionMode(boolean selectionMode) {
        // Does not notify the RecyclerView; rows change only when they are bound again.
        this.selectionMode = selectionMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a FileViewHolder.
        bindItem((FileViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * One instance per row view; file is replaced on each bind while the view fields stay fixed.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        //缩略图
        public final ImageView thumbnail;
        public final ImageView subIcon;
        public final TextView nameView;
        public final TextView childCountView;
        public final TextView createTime;
        public final CheckBox checkBox;
        //文件读写权限
        public final TextView permissions;
        public final ImageView rightImage;
        /**
         * Set by bindItem and read by the background APK icon callback to check that the row still
         * shows the same file.
         */
        public File file;

        public FileViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.item_icon);
            this.subIcon = view.findViewById(R.id.item_sub_icon);
            this.nameView = view.findViewById(R.id.content);
            this.childCountView = view.findViewById(R.id.child_count);
            this.createTime = view.findViewById(R.id.create_time);
            this.permissions = view.findViewById(R.id.read_write_exe);
            this.checkBox = view.findViewById(R.id.checkbox);
            this.rightImage = view.findViewById(R.id.image_right);
        }

        @Override
        public String toString() {
            // Adds the shown name to the default text, for logging.
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

    /**
     * 文件事件监听
     */
    public interface FileActionListener {

        public void onItemClick(int position);

        /**
         * The returned value becomes the long-click result; true consumes the press.
         */
        public boolean onItemLongClick(int position);
    }

    /**
     * CheckBox点击事件监听
     */
    public interface CheckClickListener {

        /**
         * Receives the holder position captured when the row was bound.
         */
        public void onCheckClick(int position);
    }

}
