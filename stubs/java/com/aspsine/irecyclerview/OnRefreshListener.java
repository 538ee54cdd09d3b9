// Stand-in for IRecyclerView's OnRefreshListener (the fork the app uses; not served by any registry here).
package com.aspsine.irecyclerview;

/**
 * Refresh listener, set with {@link IRecyclerView#setOnRefreshListener(OnRefreshListener)}.
 */
public interface OnRefreshListener {
    /**
     * Refresh: the list has already reset {@link IRecyclerView#getCurrentPage()} to 1.
     */
    void onRefresh();
}
