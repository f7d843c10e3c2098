package cn.ixbenix.instrument.vibration.common.ui.base;

import android.widget.AbsListView;

/**
 * A list takes one scroll listener; this hands each event to two, first the swipe helper's, then
 * the list owner's own load-more check.
 */
public class ScrollListenerPair implements AbsListView.OnScrollListener {
    private final AbsListView.OnScrollListener first;
    private final AbsListView.OnScrollListener second;

    public ScrollListenerPair(AbsListView.OnScrollListener first, AbsListView.OnScrollListener second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        first.onScrollStateChanged(view, scrollState);
        second.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        first.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        second.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
