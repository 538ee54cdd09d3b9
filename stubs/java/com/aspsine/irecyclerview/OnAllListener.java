// Stand-in for the IRecyclerView fork's combined refresh + load-more listener (not served by any registry here).
package com.aspsine.irecyclerview;

/**
 * Refresh and load-more in one listener, set with
 * {@link IRecyclerView#setOnAllListener(OnAllListener)}.
 */
public interface OnAllListener {
    /**
     * Refresh: the current page has already been reset to 1.
     */
    void onRefresh();

    /**
     * Load more: the current page has already been advanced to the page to fetch.
     */
    void onLoadMore();

    /**
     * True to load more as soon as scrolling reaches the last row; false to load more only when
     * the load-more footer is tapped.
     */
    boolean isAutoLoadMore();
}
