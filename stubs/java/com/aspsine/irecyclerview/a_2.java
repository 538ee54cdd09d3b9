// Stand-in for the IRecyclerView fork's combined refresh + load-more listener (not served by any registry here).
package com.aspsine.irecyclerview;

/**
 * Refresh and load-more in one listener, set with {@link IRecyclerView#setOnAllListener(a_2)}.
 * Note the method names are the other way round from {@link d_2} and {@link b_2}.
 */
public interface a_2 {
    /**
     * Refresh: the current page has already been reset to 1.
     */
    void a();

    /**
     * Load more: the current page has already been advanced to the page to fetch.
     */
    void b();

    /**
     * True to load more as soon as scrolling reaches the last row; false to load more only when
     * the load-more footer is tapped.
     */
    boolean isAutoLoadMore();
}
