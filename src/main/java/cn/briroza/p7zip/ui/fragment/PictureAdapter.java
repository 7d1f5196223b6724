/*
 * Shows image files as thumbnails, each captioned with the name of the folder that holds it, and
 * reports taps and long presses to an optional listener. RecyclerView's create and bind callbacks
 * hand off to createPictureHolder and bindPicture. Binding loads the image through Glide, sets the
 * caption and attaches click handlers that pass the row index on.
 */
package cn.briroza.p7zip.ui.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briroza.p7zip.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * Held by reference, not copied; its size is the item count and its indexes are the adapter
     * positions.
     */
    private final List<File> files;
    /**
     * May be null; the click handlers check it when they fire, not when the row is bound.
     */
    private OnPictureActionListener listener;

    public PictureAdapter(Context context, List<File> files){
        this.context = context;
        this.files = files;
    }

    /**
     * Inflated with attachToRoot false so RecyclerView attaches the row; viewType is unused
     * because there is one row type.
     */
    public PictureViewHolder createPictureHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_picture, parent, false);
        return new PictureViewHolder(view);
    }

    public void setActionListener(OnPictureActionListener listener){
        this.listener = listener;
    }

    public void bindPicture(PictureViewHolder holder, final int position){
        holder.file = files.get(position);
        // The request is bound to the application context. It shows a 10% size thumbnail first and
        // caches both the source and the cropped result on disk.
        Glide.with(context.getApplicationContext()).load(holder.file.getAbsolutePath()).centerCrop()
                .placeholder(R.drawable.ic_png).diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail(0.1f).dontAnimate().into(holder.imageView);
        // Shows the parent folder's name, not the file's: for /sdcard/DCIM/Camera/a.jpg the
        // caption is "Camera".
        holder.nameView.setText(holder.file.getParentFile().getName());
        // position is fixed at bind time and passed unchanged to onItemClick.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null){
                listener.onItemClick(position);
            }
        });
        // Returns false when no listener is set, which leaves the long press unconsumed.
        holder.itemView.setOnLongClickListener(v -> listener != null && listener.onItemLongClick(position));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder{
        public File file;
        public final ImageView imageView;
        public final TextView nameView;

        public PictureViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            nameView = view.findViewById(R.id.parent_file_name);
        }
    }

    public interface OnPictureActionListener{

        void onItemClick(int position);
        boolean onItemLongClick(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns PictureViewHolder.
        bindPicture((PictureViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPictureHolder(parent, viewType);
    }

}
