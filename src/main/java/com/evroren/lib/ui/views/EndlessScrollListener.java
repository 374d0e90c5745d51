package com.evroren.lib.ui.views;

import android.widget.AbsListView;

/**
 * Scroll listener for paged lists and grids: {@link #onAboutToBeEmpty()} is called once the last
 * items come into view, once for each length the list reaches, so a page is asked for only once.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    /**
     * How many items may still be below the visible ones when the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 4;

    private int requestedForCount = -1;

    /**
     * Asks for the next page.
     */
    public abstract void onAboutToBeEmpty();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shorter list means it was cleared for a new search, which starts counting again.
        if (totalItemCount < requestedForCount) {
            requestedForCount = -1;
        }
        if (totalItemCount > 0
                && totalItemCount != requestedForCount
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            requestedForCount = totalItemCount;
            onAboutToBeEmpty();
        }
    }
}
