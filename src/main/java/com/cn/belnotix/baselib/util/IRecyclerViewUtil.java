/*
 * Helpers for IRecyclerView lists. updateLoadMore ends the pending refresh or load-more and
 * decides whether more pages may be requested. Two vertical LinearLayoutManager variants cover
 * normal lists and lists nested in a scrolling parent. DividerItemDecoration reserves space below
 * each row and paints a line in it.
 */
package com.cn.belnotix.baselib.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;

/**
 * Layout managers, the row divider and the paging helper for lists.
 */
public class IRecyclerViewUtil {

    /**
     * Enables load-more while pages remain after the current one and stops it on the last page.
     * Call it with the page count of every page that arrives; it also ends the refresh or
     * load-more that asked for that page.
     */
    public static void updateLoadMore(IRecyclerView recyclerView, int totalPages) {
        recyclerView.loadComplete();
        // Example: current page 2 of 3 keeps load-more on, and page 3 of 3 turns it off. A total
        // of 0 also turns it off.
        recyclerView.setLoadMoreEnabled(recyclerView.getCurrentPage() < totalPages);
    }

    /**
     * Vertical list layout whose height follows its rows.
     */
    public static class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            // Vertical and not reversed, so row 0 is at the top.
            super(context, VERTICAL, false);
        }
    }

    /**
     * Vertical list layout that never scrolls itself, for lists inside a scrolling parent: it
     * lays out every row and leaves scrolling to the parent.
     */
    public static class WrapContentNoScrollLinearLayoutManager extends LinearLayoutManager {
        public WrapContentNoScrollLinearLayoutManager(Context context) {
            super(context, VERTICAL, false);
        }

        @Override
        public boolean canScrollVertically() {
            // With vertical scrolling refused, the RecyclerView leaves vertical drags to its
            // scrolling parent.
            return false;
        }
    }

    /**
     * Horizontal line under every row of a vertical list.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private final Paint paint = new Paint();
        private final int height;
        private final int padding;

        /**
         * @param color   resolved colour of the line (a transparent colour only spaces the rows)
         * @param height  thickness of the line in pixels, added below each row
         * @param padding inset of the line from the left and right edges, in pixels
         */
        public DividerItemDecoration(int color, int height, int padding) {
            this.height = height;
            this.padding = padding;
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Reserves the space below every row, the last one included. The space is reserved
            // even when the line is not drawn.
            outRect.set(0, 0, 0, height);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Nothing visible to paint: zero height or a fully transparent colour only keeps the
            // spacing.
            if (height <= 0 || Color.alpha(paint.getColor()) == 0) {
                return;
            }
            // The line spans the list's inner width, inset further by padding on each side.
            int left = parent.getPaddingLeft() + padding;
            int right = parent.getWidth() - parent.getPaddingRight() - padding;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts below the row's bottom margin and follows its translation, so the line
                // moves with rows being animated.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
