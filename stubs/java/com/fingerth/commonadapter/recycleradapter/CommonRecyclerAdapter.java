/*
 * Stand-in for com.fingerth.commonadapter.recycleradapter.CommonRecyclerAdapter (FingerthCommonAdapter
 * 1.0.1): a RecyclerView adapter over a list, one layout per view type, rows bound by onBind.
 */
package com.fingerth.commonadapter.recycleradapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<Holder> {
    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }

    protected Context mContext;
    protected List<T> mDatas;
    private OnItemClickListener<T> mListener;

    public CommonRecyclerAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public abstract int setLayoutId(int viewType);

    public abstract void onBind(Holder holder, int position, T data);

    /** Takes this list as the adapter's own (no copy) and redraws. */
    public void addDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(setLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        onBind(holder, position, mDatas.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = holder.getAdapterPosition();
                if (mListener != null && p >= 0) mListener.onItemClick(p, mDatas.get(p));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
