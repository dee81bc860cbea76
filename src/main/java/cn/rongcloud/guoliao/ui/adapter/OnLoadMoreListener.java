package cn.rongcloud.guoliao.ui.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once each time the list is scrolled down to its last item.
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {
    private boolean atEnd;

    protected abstract void onLoading(int countItem, int lastItem);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = manager.findLastVisibleItemPosition();
        int count = manager.getItemCount();
        boolean wasAtEnd = atEnd;
        atEnd = last >= count - 1;
        if (atEnd && !wasAtEnd) onLoading(count, last);
    }
}
