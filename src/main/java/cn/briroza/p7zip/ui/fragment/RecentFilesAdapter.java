/*
 * Binds recently accessed files to RecyclerView rows using four layouts, chosen from each file's
 * extension: image, audio, video and everything else. getItemViewType picks a type number,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder calls the matching bind
 * method and then attaches click listeners. Each bind method hides the relative-time header when
 * it equals the previous item's, so neighbouring files from the same period share one header.
 * Audio covers and APK icons are read on background threads and cached on the RecentItemBean,
 * while images and videos go through Glide, and imagesPaused stops any of these loads from
 * starting.
 */
package cn.briroza.p7zip.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briroza.fileicon.FileIcons;
import cn.briroza.p7zip.R;
import cn.briroza.p7zip.entity.RecentItemBean;
import cn.briroza.p7zip.utils.AlbumArtLoader;
import cn.briroza.p7zip.utils.FileIntents;
import cn.briroza.p7zip.utils.FormatUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 最近访问的文件列表适配器
 *
 */
public class RecentFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to AppCompatActivity inside background load callbacks to reach the UI thread, so it
     * must be such an activity.
     */
    private Context context;
    /**
     * May be null, in which case getItemCount reports no rows; the other methods index it
     * directly.
     */
    private List<RecentItemBean> items;
    private ItemActionListener itemListener;

    /**
     * Defaults to false and is checked only at bind time, so rows bound while paused load nothing
     * until they are bound again.
     */
    private boolean imagesPaused;

    public RecentFilesAdapter(Context context, List<RecentItemBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setImagesPaused(boolean imagesPaused) {
        this.imagesPaused = imagesPaused;
    }

    @Override
    public int getItemCount() {
        if (null != items) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        RecentItemBean itemBean = items.get(position);

        File file = itemBean.getFile();
        String fileName = file.getName();
        // The extension is the text after the last dot, lowercased in the default locale. Example:
        // "Song.MP3" gives "mp3", and a name without a dot such as "README" gives the whole name,
        // "readme".
        String fileNameExt = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase(Locale.getDefault());

        //是否图片
        if (FileIntents.isImageExtension(fileNameExt)) {
            // Checks run in order image, audio, video, so an extension matched by more than one
            // check takes the first type.
            return 1;
        }

        //是否音乐
        if (FileIntents.isAudioExtension(fileNameExt)) {
            return 2;
        }

        //是否视频
        if (FileIntents.isVideoExtension(fileNameExt)) {
            return 3;
        }

        return 4;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder's type is the one getItemViewType returned when it was created, so the cast
        // in each case matches the holder built by onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 1:
                //绑定图片数据
                bindImageViewData(holder);
                //是否设置监听
                if (itemListener != null) {
                    // Captured at bind time; the lambdas report this value even if items are later
                    // inserted above.
                    int adapterPosition = holder.getAdapterPosition();
                    ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                    imageViewHolder.rootView.setOnClickListener(v -> itemListener.onItemClick(adapterPosition));
                    imageViewHolder.rootView.setOnLongClickListener(v -> itemListener.onItemLongClick(adapterPosition));
                }
                break;
            case 2:
                //绑定音乐数据
                bindMusicViewData(holder);
                //是否设置监听
                if (itemListener != null) {
                    int adapterPosition = holder.getAdapterPosition();
                    MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
                    musicViewHolder.rootView.setOnClickListener(v -> itemListener.onItemClick(adapterPosition));
                    musicViewHolder.rootView.setOnLongClickListener(v -> itemListener.onItemLongClick(adapterPosition));
                }
                break;
            case 3:
                //绑定视频数据
                bindVideoViewData(holder);
                //是否设置监听
                if (itemListener != null) {
                    int adapterPosition = holder.getAdapterPosition();
                    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                    videoViewHolder.rootView.setOnClickListener(v -> itemListener.onItemClick(adapterPosition));
                    videoViewHolder.rootView.setOnLongClickListener(v -> itemListener.onItemLongClick(adapterPosition));
                }
                break;
            default:
                //绑定其它类型数据
                bindOtherViewData(holder);
                //是否设置监听
                if (itemListener != null) {
                    int adapterPosition = holder.getAdapterPosition();
                    OtherViewHolder otherViewHolder = (OtherViewHolder) holder;
                    otherViewHolder.rootView.setOnClickListener(v -> itemListener.onItemClick(adapterPosition));
                    otherViewHolder.rootView.setOnLongClickListener(v -> itemListener.onItemLongClick(adapterPosition));
                }
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Logs every holder creation with its type.
        Log.i("TAG", "onCreateViewHolder: " + viewType);
        //创建图片布局
        if (viewType == 1) {
            // Unlike the other three layouts, this one inflates with the parent's context.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reccent_image, parent, false);
            return new ImageViewHolder(view);
        }

        //创建音乐布局
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_reccent_music, parent, false);
            return new MusicViewHolder(view);
        }

        //创建视频布局
        if (viewType == 3) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_reccent_video, parent, false);
            return new VideoViewHolder(view);
        }

        //创建其它布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_reccent_other, parent, false);
        return new OtherViewHolder(view);
    }

    /**
     * 绑定图片数据
     */
    private void bindImageViewData(final RecyclerView.ViewHolder holder) {
        // The item is read by holder position, not by the position onBindViewHolder received.
        int adapterPosition = holder.getAdapterPosition();
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        imageViewHolder.file = items.get(adapterPosition).getFile();

        //设置日期
        String createTime = FormatUtils.timeAgo(imageViewHolder.file.lastModified());
        // Only the first item always shows its header. Example: if timeAgo returns the same string
        // for items 3 and 4, item 4's header is hidden, so the list must be ordered for equal
        // periods to sit next to each other.
        if (adapterPosition != 0) {
            long lastModified = items.get(adapterPosition - 1).getFile().lastModified();
            String oldTime = FormatUtils.timeAgo(lastModified);
            if (oldTime.equals(createTime)) {
                imageViewHolder.createTime.setVisibility(View.GONE);
            } else {
                imageViewHolder.createTime.setVisibility(View.VISIBLE);
                imageViewHolder.createTime.setText(createTime);
            }
        } else {
            imageViewHolder.createTime.setVisibility(View.VISIBLE);
            imageViewHolder.createTime.setText(createTime);
        }

        //加载图片预览
        if (!imagesPaused) {
            Glide.with(context.getApplicationContext())
                    .load(imageViewHolder.file.getAbsolutePath())
                    .centerCrop()
                    .into(imageViewHolder.previewIcon);
        }

        //设置文件名
        imageViewHolder.fileName.setText(imageViewHolder.file.getName());
        //设置文件大小
        String formattedSize = FormatUtils.formatSize(imageViewHolder.file.length());
        imageViewHolder.fileSize.setText(formattedSize);
    }

    /**
     * 绑定音乐数据
     */
    private void bindMusicViewData(final RecyclerView.ViewHolder holder) {
        // Mirrors bindImageViewData for the header, but loads embedded album art itself.
        int adapterPosition = holder.getAdapterPosition();
        final RecentItemBean item = items.get(adapterPosition);
        MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
        musicViewHolder.file = item.getFile();

        //设置日期
        String createTime = FormatUtils.timeAgo(musicViewHolder.file.lastModified());
        if (adapterPosition != 0) {
            long lastModified = items.get(adapterPosition - 1).getFile().lastModified();
            String oldTime = FormatUtils.timeAgo(lastModified);
            if (oldTime.equals(createTime)) {
                musicViewHolder.createTime.setVisibility(View.GONE);
            } else {
                musicViewHolder.createTime.setVisibility(View.VISIBLE);
                musicViewHolder.createTime.setText(createTime);
            }
        } else {
            musicViewHolder.createTime.setVisibility(View.VISIBLE);
            musicViewHolder.createTime.setText(createTime);
        }

        //用文件路径标记ImageView，防止复用时图片错位
        musicViewHolder.previewIcon.setTag(musicViewHolder.file.getAbsolutePath());
        //加载音频封面和预览
        if (item.isHasImage() && item.getBitmap() == null) {
            // The type icon fills the view while the cover is read.
            int defaultIcon = FileIcons.getFileIcon(musicViewHolder.file.getAbsolutePath());
            musicViewHolder.previewIcon.setImageResource(defaultIcon);

            if (!imagesPaused) {
                // A new thread starts on every bind of an uncached item, so repeated scrolling can
                // read the same file more than once.
                new Thread(() -> {
                    Bitmap bitmap = AlbumArtLoader.getEmbeddedCover(item.getFile().getAbsolutePath());
                    // The background read compares the tag with this item's file path and drops the
                    // result when they differ.
                    if (musicViewHolder.previewIcon.getTag().equals(item.getFile().getAbsolutePath())) {
                        // A missing cover clears isHasImage, so later binds go to the else branch
                        // and show the type icon without reading the file again.
                        if (bitmap != null) {
                            item.setHasImage(true);
                            item.setBitmap(bitmap);
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                musicViewHolder.previewIcon.setImageBitmap(item.getBitmap());
                            });
                        } else {
                            item.setHasImage(false);
                        }
                    }
                }).start();
            }
        } else {
            // Reached when a cover is cached or when an earlier read found none.
            if (item.isHasImage()) {
                musicViewHolder.previewIcon.setImageBitmap(item.getBitmap());
            } else {
                int defaultIcon = FileIcons.getFileIcon(musicViewHolder.file.getAbsolutePath());
                musicViewHolder.previewIcon.setImageResource(defaultIcon);
            }
        }

        //设置文件名
        musicViewHolder.fileName.setText(musicViewHolder.file.getName());
        //设置文件大小
        String formattedSize = FormatUtils.formatSize(musicViewHolder.file.length());
        musicViewHolder.fileSize.setText(formattedSize);
    }

    /**
     * 绑定视频数据
     */
    private void bindVideoViewData(final RecyclerView.ViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        videoViewHolder.file = items.get(adapterPosition).getFile();

        //设置日期
        String createTime = FormatUtils.timeAgo(videoViewHolder.file.lastModified());
        if (adapterPosition != 0) {
            long lastModified = items.get(adapterPosition - 1).getFile().lastModified();
            String oldTime = FormatUtils.timeAgo(lastModified);
            if (oldTime.equals(createTime)) {
                videoViewHolder.createTime.setVisibility(View.GONE);
            } else {
                videoViewHolder.createTime.setVisibility(View.VISIBLE);
                videoViewHolder.createTime.setText(createTime);
            }
        } else {
            videoViewHolder.createTime.setVisibility(View.VISIBLE);
            videoViewHolder.createTime.setText(createTime);
        }

        //加载视频预览
        if (!imagesPaused) {
            // Glide is given the File itself rather than its path, unlike the image rows.
            Glide.with(context.getApplicationContext())
                    .load(videoViewHolder.file)
                    .centerCrop()
                    .into(videoViewHolder.previewImage);
        }

        //设置文件名
        videoViewHolder.fileName.setText(videoViewHolder.file.getName());
        //设置文件大小
        String formattedSize = FormatUtils.formatSize(videoViewHolder.file.length());
        videoViewHolder.fileSize.setText(formattedSize);

        //设置视频时长
        String formattedDuration = FormatUtils.formatMediaDuration(context, videoViewHolder.file.getAbsolutePath());
        videoViewHolder.duration.setText(formattedDuration);
    }

    /**
     * 绑定其它类型数据
     */
    private void bindOtherViewData(final RecyclerView.ViewHolder holder) {
        int adapterPosition = holder.getAdapterPosition();
        final RecentItemBean itemBean = items.get(adapterPosition);
        OtherViewHolder viewHolder = (OtherViewHolder) holder;
        viewHolder.file = itemBean.getFile();

        //设置日期
        String createTime = FormatUtils.timeAgo(viewHolder.file.lastModified());
        if (adapterPosition != 0) {
            long lastModified = items.get(adapterPosition - 1).getFile().lastModified();
            String oldTime = FormatUtils.timeAgo(lastModified);
            if (oldTime.equals(createTime)) {
                viewHolder.createTime.setVisibility(View.GONE);
            } else {
                viewHolder.createTime.setVisibility(View.VISIBLE);
                viewHolder.createTime.setText(createTime);
            }
        } else {
            viewHolder.createTime.setVisibility(View.VISIBLE);
            viewHolder.createTime.setText(createTime);
        }

        // The type icon is set for every file, so a reused row first drops the previous item's
        // picture.
        int defaultIcon = FileIcons.getFileIcon(viewHolder.file.getAbsolutePath());
        //设置默认的图标
        viewHolder.previewIcon.setImageResource(defaultIcon);
        // The tag lets the background thread below check whether this view still shows the same
        // file.
        viewHolder.previewIcon.setTag(viewHolder.file.getAbsolutePath());
        //加载APK封面
        if (defaultIcon == R.drawable.ic_android) {
            // A null result from the loader is not stored, so the next bind of that item tries
            // again.
            if (itemBean.getDrawable() == null) {
                if (!imagesPaused) {
                    new Thread(() -> {
                        Drawable drawable = FileIcons.loadApkIcon(context, itemBean.getFile().getAbsolutePath());
                        // A non-null result is stored and shown only if the view is still tagged
                        // with this file's path.
                        if (drawable != null && viewHolder.previewIcon.getTag().equals(itemBean.getFile().getAbsolutePath())) {
                            itemBean.setDrawable(drawable);
                            ((AppCompatActivity) context).runOnUiThread(() -> {
                                viewHolder.previewIcon.setImageDrawable(itemBean.getDrawable());
                            });
                        }
                    }).start();
                }
            } else {
                viewHolder.previewIcon.setImageDrawable(itemBean.getDrawable());
            }
        }

        //设置文件名
        viewHolder.fileName.setText(viewHolder.file.getName());
        //设置文件大小
        String formattedSize = FormatUtils.formatSize(viewHolder.file.length());
        viewHolder.fileSize.setText(formattedSize);
    }

    /**
     * 图片类型ViewHolder
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Whole row view; clicks are attached here in onBindViewHolder.
         */
        private final View rootView;
        private final TextView createTime;
        private final ImageView previewIcon;
        private final TextView fileName;
        private final TextView fileSize;
        /**
         * Set from the item on each bind.
         */
        private File file;

        private ImageViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.createTime = view.findViewById(R.id.create_time);
            this.previewIcon = view.findViewById(R.id.preview_icon);
            this.fileName = view.findViewById(R.id.name);
            this.fileSize = view.findViewById(R.id.size);
        }
    }

    /**
     * 音乐类型ViewHolder
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {
        /**
         * The same fields as ImageViewHolder; previewIcon also carries the file path tag used by
         * the cover thread.
         */
        private final View rootView;
        private final TextView createTime;
        private final ImageView previewIcon;
        private final TextView fileName;
        private final TextView fileSize;
        private File file;

        private MusicViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.createTime = view.findViewById(R.id.create_time);
            this.previewIcon = view.findViewById(R.id.preview_icon);
            this.fileName = view.findViewById(R.id.name);
            this.fileSize = view.findViewById(R.id.size);
        }
    }

    /**
     * 视频类型ViewHolder
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView createTime;
        /**
         * Uses the image id rather than preview_icon, matching the video layout.
         */
        private final ImageView previewImage;
        private final TextView fileName;
        private final TextView fileSize;
        /**
         * Filled from formatMediaDuration on each bind.
         */
        private final TextView duration;
        private File file;

        private VideoViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.createTime = view.findViewById(R.id.create_time);
            this.previewImage = view.findViewById(R.id.image);
            this.fileName = view.findViewById(R.id.name);
            this.fileSize = view.findViewById(R.id.size);
            this.duration = view.findViewById(R.id.duration);
        }
    }

    /**
     * 其它类型ViewHolder
     */
    class OtherViewHolder extends RecyclerView.ViewHolder {
        /**
         * previewIcon here shows the type icon or an APK icon and carries the path tag.
         */
        private final View rootView;
        private final TextView createTime;
        private final ImageView previewIcon;
        private final TextView fileName;
        private final TextView fileSize;
        private File file;

        private OtherViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.createTime = view.findViewById(R.id.create_time);
            this.previewIcon = view.findViewById(R.id.preview_icon);
            this.fileName = view.findViewById(R.id.name);
            this.fileSize = view.findViewById(R.id.size);
        }
    }

    /**
     * 列表项事件监听接口
     */
    public interface ItemActionListener {
        public void onItemClick(int position);

        /**
         * The returned value is the long-click result; true consumes the press.
         */
        public boolean onItemLongClick(int position);
    }

}
