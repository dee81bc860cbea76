/*
 * Base RecyclerView adapter for paged lists: subclasses create and bind content rows through three
 * abstract methods, and this class adds an optional trailing footer plus click and long-click
 * handling. The footer exists only while mHasMore is true and the data is non-empty. It always
 * sits at position mListData.size(), which getItemCount, getItemViewType and onBindViewHolder all
 * rely on. setHasMore does not notify the adapter, so its effect shows at the next setData or
 * notify call.
 */
package cn.rongcloud.guoliao.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list: the subclass makes and binds the rows of mListData; while more pages may follow,
 * a "loading" footer follows the last row (tapping it also asks for the next page).
 */
public abstract class LoadingMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type reserved for the footer; subclasses must not return this value from
     * getContentItemViewType, or their rows would be built as footers.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected Context mContext;
    protected List<T> mListData = new ArrayList<T>();
    private boolean mHasMore;
    private OnLoadMoreListener mLoadMoreListener;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public LoadingMoreAdapter(RecyclerView recyclerView) {
        mContext = recyclerView.getContext();
    }

    /**
     * Called only for content view types, with the stored context rather than the parent's.
     */
    public abstract RecyclerView.ViewHolder getItemViewHolder(Context context, ViewGroup parent, int contentViewType);

    public abstract int getContentItemViewType(int position);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** Shows this list (kept, not copied: later changes show after notifyDataSetChanged). */
    public void setData(List<T> data) {
        // A null list becomes an empty one, so getItemCount and the size checks never meet null.
        mListData = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With 20 items and more pages the count is 21 and position 20 is the footer; an empty
        // list never gets a footer, whatever mHasMore says.
        return mListData.size() + (mHasMore && !mListData.isEmpty() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position equal to the data size exists only when the footer is counted, so it gets the
        // footer's type.
        return position == mListData.size() ? TYPE_FOOTER : getContentItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) return getItemViewHolder(mContext, parent, viewType);
        TextView footer = new TextView(mContext);
        footer.setText("加载中...");
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the total count including the footer and then the data size, for example
                // 21 and 20.
                if (mLoadMoreListener != null) mLoadMoreListener.onLoading(getItemCount(), mListData.size());
            }
        });
        return new EmptyViewHolder(footer);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind and keeps the click handler it was created with.
        if (position >= mListData.size()) return;
        onBindItemViewHolder(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the one passed to bind goes stale
                // after inserts or removals; a negative value means the row is leaving the list,
                // and the click is dropped.
                int p = holder.getAdapterPosition();
                if (mClickListener != null && p >= 0 && p < mListData.size()) mClickListener.onItemClick(v, p);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int p = holder.getAdapterPosition();
                // Returns false when nothing handles the press, so the long press is not consumed,
                // and true once the listener has run.
                if (mLongClickListener == null || p < 0 || p >= mListData.size()) return false;
                mLongClickListener.onItemLongClick(v, p);
                return true;
            }
        });
    }
}
