/*
 * Extends the quick adapter that the app's lists use and can give it an empty view built in code.
 * The main constructor passes the layout and data up and, when asked, builds a vertical column of
 * an optional icon, a main text and a secondary line. Each part is skipped when its resource id is
 * 0. The other constructors fix those choices, and createText and dp are the helpers the column is
 * built from.
 */
package com.cn.belnotix.baselib.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * List adapter the app's adapters extend: one layout per row, bound in
 * {@code convert(BaseViewHolder, T)}.
 * The constructors that take empty-state texts build an empty view in code that is shown as the
 * only row while the list is empty.
 */
public abstract class CommonAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    /**
     * @param showEmpty   whether the empty view is set at all
     * @param emptyText   string resource of the main empty text
     * @param emptyExtra  string resource of the secondary line (0 for none)
     * @param emptyIcon   drawable resource shown above the texts (0 for none)
     */
    public CommonAdapter(Context context, int layoutResId, List<T> data, boolean showEmpty,
                         int emptyText, int emptyExtra, int emptyIcon) {
        super(layoutResId, data);
        if (showEmpty) {
            // The view is built once, at construction, with the given context.
            setEmptyView(createEmptyView(context, emptyText, emptyExtra, emptyIcon));
        }
    }

    /**
     * Shows the text of emptyText (a string resource) while the list is empty.
     */
    public CommonAdapter(Context context, int layoutResId, List<T> data, int emptyText) {
        // Passes 0 for the extra line and the icon, so the empty view holds the main text alone.
        this(context, layoutResId, data, true, emptyText, 0, 0);
    }

    /**
     * No empty view.
     */
    public CommonAdapter(int layoutResId, List<T> data) {
        // Neither constructor without empty texts sets an empty view, so an empty list shows no
        // rows at all.
        super(layoutResId, data);
    }

    /**
     * No empty view.
     */
    public CommonAdapter(Context context, int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    private static View createEmptyView(Context context, int emptyText, int emptyExtra,
                                        int emptyIcon) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The column is full width so its centred children sit in the middle of the list; its
        // height follows the content.
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 48 dp in pixels; for example, on a screen of density 2.0 the padding is 96 px on each
        // side.
        int padding = dp(context, 48);
        layout.setPadding(padding, padding, padding, padding);

        // Each part is added only when its id is non-zero, and the present parts keep the order
        // icon, text, extra.
        if (emptyIcon != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(emptyIcon);
            layout.addView(icon, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (emptyText != 0) {
            // The top margin separates the main text from the icon above it; the secondary line
            // uses a smaller one.
            layout.addView(createText(context, context.getString(emptyText), 16, 0xFF666666,
                    dp(context, 12)));
        }
        if (emptyExtra != 0) {
            layout.addView(createText(context, context.getString(emptyExtra), 13, 0xFF999999,
                    dp(context, 6)));
        }
        return layout;
    }

    private static TextView createText(Context context, String text, int sizeSp, int color,
                                       int marginTop) {
        TextView view = new TextView(context);
        view.setText(text);
        // The size is in sp, so the text follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = marginTop;
        view.setLayoutParams(params);
        return view;
    }

    private static int dp(Context context, int value) {
        // applyDimension multiplies by the display density, and the cast drops the fraction. For
        // example, 6 dp at density 1.5 is 9 px, and 12 dp at 1.75 is 21 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
