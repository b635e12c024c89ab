/*
 * Wraps another AbsListView.OnScrollListener, which gets every event, while onScrollStateChanged
 * first checks whether to ask for a next page.
 */
package com.zaltarel.blue.framework.listener;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list stops scrolling at its last row, and passes every scroll
 * event on to the given listener.
 */
public class ListViewOnScrollListener implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final OnLoadMoreListener mLoadMoreListener;
    private final AbsListView.OnScrollListener mListener;

    public ListViewOnScrollListener(OnLoadMoreListener loadMoreListener, AbsListView.OnScrollListener listener) {
        mLoadMoreListener = loadMoreListener;
        mListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling settles with the last row visible, and again each time the list
        // settles there, so the receiver must ignore requests while a load runs; getCount() > 0
        // keeps an empty list from asking.
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // Called without a null check, so a load-more listener must be given.
            mLoadMoreListener.onLoadMore();
        }
        // The second listener is optional.
        if (mListener != null) {
            mListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mListener != null) {
            mListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
