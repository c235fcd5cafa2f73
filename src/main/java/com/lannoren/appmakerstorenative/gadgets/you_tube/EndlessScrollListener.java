/*
 * Drives endless paging for a list. onScroll calls RefreshListener.onRefresh when the last visible
 * item comes within VISIBLE_THRESHOLD of the end, but only once for each increase in the total
 * item count. The loading flag blocks further requests until the owner calls notifyMorePages,
 * after which paging resumes, or noMorePages, after which it stops for good.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.widget.AbsListView;

/**
 * Asks its RefreshListener for the next page when the list is scrolled near its end,
 * until noMorePages() is called.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    /**
     * How many items may remain below the visible ones before the next page is requested.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final RefreshListener refreshListener;
    private boolean loading = false;
    private boolean morePages = true;
    /**
     * Total count at the last request. A new request needs the list to have grown past it, so
     * repeated scroll events over the same content do not ask twice.
     */
    private int previousTotalItemCount = 0;

    public EndlessScrollListener(AbsListView listView, RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with firstVisibleItem 10, visibleItemCount 6 and totalItemCount 20, 10 + 6 + 5
        // = 21 is at least 20, so a page is requested.
        if (!loading && morePages && totalItemCount > previousTotalItemCount
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            previousTotalItemCount = totalItemCount;
            refreshListener.onRefresh(totalItemCount);
        }
    }

    public void noMorePages() {
        loading = false;
        morePages = false;
    }

    /**
     * Must be called once a page has been delivered, because otherwise loading stays true and no
     * further request is ever made.
     */
    public void notifyMorePages() {
        loading = false;
        morePages = true;
    }

    public interface RefreshListener {
        void onRefresh(int totalItemsCount);
    }
}
