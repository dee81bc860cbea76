/*
 * Stand-in for com.fingerth.commonadapter.recycleradapter.Holder (FingerthCommonAdapter 1.0.1): a row's
 * view holder with cached child lookups.
 */
package com.fingerth.commonadapter.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class Holder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();

    public Holder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return (V) v;
    }

    public Holder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }
}
