/*
 * Shows image files as a scrolling list of thumbnails and reports taps and long presses to an
 * optional listener. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to
 * createImageHolder and bindImage. Binding loads the file through Glide and attaches click
 * handlers that pass the row index on.
 */
package cn.briroza.p7zip.ui.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.briroza.p7zip.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * Held by reference, not copied, so its size is the item count and its indexes are the adapter
     * positions.
     */
    private final List<File> files;
    /**
     * May be null; the click handlers read it at click time, so it can be set before or after rows
     * are bound.
     */
    private OnImageActionListener listener;

    public ImageAdapter(Context context, List<File> files){
        this.context = context;
        this.files = files;
    }

    /**
     * The layout is inflated with attachToRoot false so RecyclerView attaches the view itself.
     * viewType is ignored because there is only one row type.
     */
    public ImageViewHolder createImageHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_dridimage, parent, false);
        return new ImageViewHolder(view);
    }

    public void setActionListener(OnImageActionListener listener){
        this.listener = listener;
    }

    public void bindImage(ImageViewHolder holder, final int position){
        holder.file = files.get(position);
        // Glide is tied to the application context, so the request follows the app's lifetime
        // rather than the activity's. A 10% size thumbnail shows first, then the center-cropped
        // image; DiskCacheStrategy.ALL caches both the source and the transformed result.
        Glide.with(context.getApplicationContext()).load(holder.file.getAbsolutePath()).centerCrop()
                .placeholder(R.drawable.ic_png).diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail(0.1f).dontAnimate().into(holder.imageView);
        // position is captured when the row is bound, so the callback gets the index the row had
        // at its last bind.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null){
                listener.onItemClick(position);
            }
        });
        // When no listener is set this returns false, so the long press is not consumed.
        holder.itemView.setOnLongClickListener(v -> listener != null && listener.onItemLongClick(position));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{
        public File file;
        public final ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
        }
    }

    public interface OnImageActionListener{

        void onItemClick(int position);
        boolean onItemLongClick(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ImageViewHolder.
        bindImage((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

}
