// Stand-in for IRecyclerView (com.aspsine.irecyclerview, the fork with paging; not served by any registry here).
package com.aspsine.irecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * RecyclerView with pull-to-refresh and load-more that keeps a 1-based page counter.
 * <p>
 * The adapter given to {@link #setIAdapter(RecyclerView.Adapter)} is shown behind two header
 * rows (the refresh header and an empty header) and followed by a load-more footer row, so an
 * adapter row at index i is list position i + 2.
 * <p>
 * Paging: a refresh (a pull past the top, or {@link #setRefreshing(boolean) setRefreshing(true)})
 * resets the page to 1 and calls the refresh listener ({@link OnRefreshListener#onRefresh()} /
 * {@link OnAllListener#onRefresh()}).
 * Load-more (scrolling down to the last row when the listener loads automatically, a tap on the
 * footer, or {@link #loadMore()}) advances the page and calls the load-more listener
 * ({@link OnLoadMoreListener#onLoadMore()} / {@link OnAllListener#onLoadMore()}); the listener
 * then asks for {@link #getCurrentPage()}.
 * When the page has arrived, {@link #loadComplete()} ends the refresh or load-more and
 * {@link #setLoadMoreEnabled(boolean)} allows or stops further pages. A
 * {@code setRefreshing(false)} before that marks the request as failed: a failed load-more steps
 * the page back, so the same page is asked again next time, and a failed refresh restores the
 * page of the rows still shown.
 */
public class IRecyclerView extends RecyclerView {
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE + 1;
    private static final int TYPE_EMPTY_HEADER = Integer.MIN_VALUE + 2;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 3;
    /** Rows in front of the adapter's rows. */
    private static final int HEADER_COUNT = 2;

    private TextView refreshHeaderView;
    private View emptyHeaderView;
    private TextView loadMoreFooterView;

    private RecyclerView.Adapter<?> iAdapter;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private OnAllListener onAllListener;

    private int currentPage = 1;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    private boolean refreshing;
    /** Paging state to restore when a refresh fails. */
    private int pageBeforeRefresh = 1;
    private boolean loadMoreEnabledBeforeRefresh = true;

    private int pullThreshold;
    private float downY;
    private boolean pullArmed;

    public IRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        pullThreshold = dp(64);

        refreshHeaderView = createStateView(context);
        refreshHeaderView.setVisibility(View.GONE);

        emptyHeaderView = new View(context);
        emptyHeaderView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));

        loadMoreFooterView = createStateView(context);
        loadMoreFooterView.setVisibility(View.GONE);
        loadMoreFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a real scroll down counts; the (0, 0) call after a layout does not.
                if (dy > 0 && isAutoLoadMore() && isLastRowVisible()) {
                    loadMore();
                }
            }
        });
    }

    private TextView createStateView(Context context) {
        TextView view = new TextView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp(12), 0, dp(12));
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Shows the given adapter behind the two header rows and ahead of the load-more footer.
     * A new adapter means the page being refreshed has arrived, so a refresh in progress ends.
     */
    public void setIAdapter(RecyclerView.Adapter<?> adapter) {
        iAdapter = adapter;
        endRefresh();
        setAdapter(adapter == null ? null : new WrapperAdapter(adapter));
        updateFooter();
    }

    /**
     * The adapter given to {@link #setIAdapter(RecyclerView.Adapter)} (without the header and
     * footer rows).
     */
    public RecyclerView.Adapter<?> getIAdapter() {
        return iAdapter;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
        updateFooter();
    }

    /**
     * Sets one listener for both refresh ({@link OnAllListener#onRefresh()}) and load-more
     * ({@link OnAllListener#onLoadMore()}).
     */
    public void setOnAllListener(OnAllListener listener) {
        this.onAllListener = listener;
        updateFooter();
    }

    /**
     * The 1-based page to request: 1 after a refresh or {@link #resetPage()}, one more for each
     * load-more.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Resets paging for a full (re)load: back to page 1, load-more enabled, no load-more in
     * progress.
     */
    public void resetPage() {
        currentPage = 1;
        loadMoreEnabled = true;
        loadingMore = false;
        updateFooter();
    }

    /**
     * true starts a refresh: the page goes back to 1 and the refresh listener is called (nothing
     * happens while one is already running). false ends the refresh or load-more in progress as
     * failed: a load-more steps the page back so that the same page can be asked again, a
     * refresh restores the paging of the rows still shown.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!this.refreshing) {
                startRefresh();
            }
            return;
        }
        if (this.refreshing) {
            this.refreshing = false;
            currentPage = pageBeforeRefresh;
            loadMoreEnabled = loadMoreEnabledBeforeRefresh;
        } else if (loadingMore) {
            loadingMore = false;
            if (currentPage > 1) {
                currentPage--;
            }
        }
        updateHeader();
        updateFooter();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Allows (true) or stops (false) loading further pages.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        updateFooter();
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * Marks the requested page as arrived: the refresh or load-more in progress ends and the
     * current page stays where it is.
     */
    public void loadComplete() {
        loadingMore = false;
        endRefresh();
        updateFooter();
    }

    /**
     * Loads the next page: advances the current page and calls the load-more listener. Does
     * nothing while load-more is stopped, a load-more or refresh is in progress, or no adapter or
     * load-more listener is set. Called when scrolling reaches the last row (if the listener
     * loads automatically) and when the footer is tapped.
     */
    public void loadMore() {
        if (!loadMoreEnabled || loadingMore || refreshing || iAdapter == null
                || (onLoadMoreListener == null && onAllListener == null)) {
            return;
        }
        loadingMore = true;
        currentPage++;
        updateFooter();
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
        if (onAllListener != null) {
            onAllListener.onLoadMore();
        }
    }

    private void startRefresh() {
        refreshing = true;
        pageBeforeRefresh = currentPage;
        loadMoreEnabledBeforeRefresh = loadMoreEnabled;
        currentPage = 1;
        loadingMore = false;
        updateHeader();
        updateFooter();
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
        if (onAllListener != null) {
            onAllListener.onRefresh();
        }
    }

    private void endRefresh() {
        if (refreshing) {
            refreshing = false;
            updateHeader();
        }
    }

    private boolean isAutoLoadMore() {
        return onAllListener == null || onAllListener.isAutoLoadMore();
    }

    private boolean isLastRowVisible() {
        RecyclerView.Adapter<?> adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        if (adapter == null || !(layoutManager instanceof LinearLayoutManager)) {
            return false;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // The last adapter row (just before the footer) or the footer itself.
        return last != NO_POSITION && last >= adapter.getItemCount() - 2;
    }

    private boolean hasRefreshListener() {
        return onRefreshListener != null || onAllListener != null;
    }

    private void updateHeader() {
        if (refreshing) {
            refreshHeaderView.setText("正在刷新…");
            refreshHeaderView.setVisibility(View.VISIBLE);
        } else if (pullArmed) {
            refreshHeaderView.setText("松开刷新");
            refreshHeaderView.setVisibility(View.VISIBLE);
        } else {
            refreshHeaderView.setVisibility(View.GONE);
        }
    }

    private void updateFooter() {
        if (loadingMore) {
            loadMoreFooterView.setText("正在加载…");
            loadMoreFooterView.setVisibility(View.VISIBLE);
        } else if (loadMoreEnabled && iAdapter != null
                && (onLoadMoreListener != null || onAllListener != null)) {
            loadMoreFooterView.setText("点击加载更多");
            loadMoreFooterView.setVisibility(View.VISIBLE);
        } else {
            loadMoreFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Watches for a pull down past the top of the list; releasing it starts a refresh.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullArmed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // This stub shows only a text row once the pull passes the threshold; the real
                // IRecyclerView's refresh header grows with the finger and animates back on
                // release.
                boolean armed = hasRefreshListener() && !refreshing && !canScrollVertically(-1)
                        && ev.getY() - downY > pullThreshold;
                if (armed != pullArmed) {
                    pullArmed = armed;
                    updateHeader();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pullArmed) {
                    pullArmed = false;
                    setRefreshing(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pullArmed) {
                    pullArmed = false;
                    updateHeader();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Holder of a header or footer row: a container the one state view is moved into. */
    private static class FixedHolder extends ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }

        void hold(View view) {
            ViewGroup container = (ViewGroup) itemView;
            if (view.getParent() == container) {
                return;
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.removeAllViews();
            container.addView(view);
        }
    }

    /**
     * Puts the header rows in front of and the footer row after the wrapped adapter's rows, and
     * passes the wrapped adapter's change notices on with that offset.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class WrapperAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final RecyclerView.Adapter inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + HEADER_COUNT, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + HEADER_COUNT, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + HEADER_COUNT, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + HEADER_COUNT, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + HEADER_COUNT + i, toPosition + HEADER_COUNT + i);
                }
            }
        };

        WrapperAdapter(RecyclerView.Adapter<?> inner) {
            this.inner = inner;
        }

        @Override
        public int getItemCount() {
            // This stub counts a single footer row; the real IRecyclerView also puts a footer
            // container before the load-more row, giving four extra rows in all.
            return HEADER_COUNT + inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position == 1) {
                return TYPE_EMPTY_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return inner.getItemViewType(position - HEADER_COUNT);
        }

        private View fixedView(int viewType) {
            switch (viewType) {
                case TYPE_REFRESH_HEADER:
                    return refreshHeaderView;
                case TYPE_EMPTY_HEADER:
                    // This header row always stays empty here; in the real IRecyclerView this row
                    // holds the views added with addHeaderView.
                    return emptyHeaderView;
                case TYPE_LOAD_MORE_FOOTER:
                    return loadMoreFooterView;
                default:
                    return null;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = fixedView(viewType);
            if (view == null) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            FixedHolder holder = new FixedHolder(container);
            holder.hold(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof FixedHolder) {
                ((FixedHolder) holder).hold(fixedView(getItemViewType(position)));
                return;
            }
            inner.onBindViewHolder(holder, position - HEADER_COUNT);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof FixedHolder) {
                onBindViewHolder(holder, position);
                return;
            }
            inner.onBindViewHolder(holder, position - HEADER_COUNT, payloads);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.registerAdapterDataObserver(observer);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.unregisterAdapterDataObserver(observer);
        }
    }
}
