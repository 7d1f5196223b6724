/*
 * Fills a grid of video files with a Glide-loaded thumbnail, duration, size and name, and passes
 * taps and long presses by position to a VideoItemListener. The RecyclerView callbacks pass
 * straight to createHolder and bindItem, and the list of files is held directly without an entity
 * wrapper.
 */
package cn.briroza.p7zip.ui.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.utils.FormatUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

/**
 * 视频列表适配器
 *
 */
public class VideoListAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept by reference; getItemCount and bindItem read it directly.
     */
    private final List<File> files;
    private final Context context;
    private VideoItemListener itemClickListener;

    public VideoListAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent
     * @param viewType 视图类型
     * @return ViewHolder对象
     */
    public VideoGridViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_video, parent, false);
        return new VideoGridViewHolder(view);
    }

    /**
     * 设置列表项事件监听
     *
     * @param itemClickListener 列表项事件监听
     */
    public void setItemClickListener(VideoItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param position
     */
    public void bindItem(@NonNull VideoGridViewHolder holder, int position) {
        // The holder position is used instead of the argument and is captured by both listeners
        // below.
        final int adapterPosition = holder.getAdapterPosition();

        // The thumbnail is loaded with the RESULT disk cache strategy, which stores the
        // transformed image rather than the source, and without animation.
        File file = files.get(adapterPosition);
        //设置视频缩略图
        Glide.with(context.getApplicationContext())
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .fitCenter()
                .dontAnimate()
                .into(holder.thumbnail);

        //视频时长
        String formattedDuration = FormatUtils.formatMediaDuration(context, file.getAbsolutePath());
        // Computed from the file on each bind, on the calling thread.
        holder.duration.setText(formattedDuration);
        //文件大小
        String formattedSize = FormatUtils.formatSize(file.length());
        holder.sizeView.setText(formattedSize);
        //文件名
        holder.nameView.setText(file.getName());
        // Listeners are set on every bind and read the listener field at click time, so setting it
        // later still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(adapterPosition);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    return itemClickListener.onItemLongClick(adapterPosition);
                }
                // With no listener the long press is not consumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a VideoGridViewHolder.
        bindItem((VideoGridViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Holds the four views of one grid cell; unlike the other adapters it keeps no file reference.
     */
    public class VideoGridViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView duration;
        public final TextView sizeView;
        public final TextView nameView;

        public VideoGridViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.image);
            duration = view.findViewById(R.id.duration);
            sizeView = view.findViewById(R.id.size);
            nameView = view.findViewById(R.id.name);
        }
    }

    /**
     * 列表项事件监听接口
     */
    public interface VideoItemListener {

        public void onItemClick(int position);

        /**
         * The returned value is passed back as the long-click result.
         */
        public boolean onItemLongClick(int position);
    }

}
