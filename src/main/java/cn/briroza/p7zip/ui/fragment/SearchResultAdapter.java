/*
 * Shows search hits as rows with the file name and its absolute path, and passes taps to a
 * SearchItemListener by position. onCreateViewHolder and onBindViewHolder pass straight to
 * createHolder and bindItem, and the holder keeps the file it currently shows.
 */
package cn.briroza.p7zip.ui.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briroza.p7zip.R;
import cn.briroza.p7zip.entity.ItemBean;

import java.io.File;
import java.util.List;

/**
 * 搜索结果列表适配器
 *
 */
public class SearchResultAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ItemBean> items;
    private SearchItemListener itemClickListener;

    public SearchResultAdapter(Context context, List<ItemBean> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The position argument is captured by the click listener as it stands at bind time, not read
     * back from the holder.
     */
    public void bindItem(final SearchViewHolder holder, int position) {
        holder.file = items.get(position).getFile();
        //设置文件名
        holder.nameView.setText(holder.file.getName());
        //设置文件路径
        holder.contentView.setText(holder.file.getAbsolutePath());
        //设置点击事件监听
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SearchViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_search, parent, false);
        return new SearchViewHolder(view);
    }

    public void setItemClickListener(SearchItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView nameView;
        public final TextView contentView;
        public File file;

        public SearchViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = itemView.findViewById(R.id.item_name);
            contentView = itemView.findViewById(R.id.content);
        }

        @Override
        public String toString() {
            // Adds the shown path to the default text, for logging.
            return super.toString() + " '" + contentView.getText() + "'";
        }
    }

    /**
     * 列表项事件监听接口
     */
    public interface SearchItemListener {
        /**
         * Receives the row position captured when the row was bound.
         */
        public void onItemClick(int position);
    }
}
