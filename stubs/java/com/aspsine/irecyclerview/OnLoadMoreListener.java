// Stand-in for IRecyclerView's OnLoadMoreListener (the fork the app uses; not served by any registry here).
package com.aspsine.irecyclerview;

/**
 * Load-more listener, set with {@link IRecyclerView#setOnLoadMoreListener(OnLoadMoreListener)}.
 */
public interface OnLoadMoreListener {
    /**
     * Load more: the list has already advanced {@link IRecyclerView#getCurrentPage()} to the page
     * to fetch.
     */
    void onLoadMore();
}
