/*
 * Wraps a CtrlList in a focusable PopupWindow whose width is 70% of the screen and whose height
 * follows its rows. A tap inside the list first closes the popup and then forwards position and
 * item to the caller's listener. show() measures the list itself because its height is needed to
 * centre the popup before the popup has laid it out.
 */
package com.cn.belnotix.baselib.view.ctrl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cn.belnotix.baselib.view.ctrl.bean.CtrlItem;

import java.util.List;

/**
 * A popup menu listing CtrlItem texts, centred over the anchor view (over the whole screen when
 * the anchor is the screen's root view). A tap dismisses the menu and then reports the row's
 * position and item; a tap outside only dismisses it.
 */
public class CtrlMenu {
    private final PopupWindow popup;
    private final CtrlList list;

    public CtrlMenu(Context context, List<CtrlItem> items, final CtrlList.OnItemSelectedListener listener) {
        // The callback reads popup when a row is tapped, which is after the constructor has
        // assigned it, so it never sees the unassigned final field.
        list = new CtrlList(context, items, new CtrlList.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, CtrlItem entry) {
                // The popup is already closed by the time the caller's listener runs.
                popup.dismiss();
                if (listener != null) {
                    listener.onItemSelected(position, entry);
                }
            }
        });
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * metrics.density);

        // Width example: a 1080 px wide screen gives (int) 756.0 = 756 px; the last argument makes
        // the popup focusable.
        popup = new PopupWindow(list, (int) (metrics.widthPixels * 0.7f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is what lets a tap outside dismiss the popup.
        popup.setBackgroundDrawable(background);
        popup.setOutsideTouchable(true);
        // Elevation exists only from API 21; older devices show the popup flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(8 * metrics.density);
        }
    }

    public void show(View anchor) {
        // A second show while the menu is open is ignored rather than opening it again.
        if (popup.isShowing()) {
            return;
        }
        // Exact width and unbounded height give the list's natural height for that width, which
        // the vertical centring below needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Centres on the anchor: anchor at x 0 and 1080 px wide with a 756 px popup gives x =
        // (1080 - 756) / 2 = 162.
        int x = location[0] + (anchor.getWidth() - popup.getWidth()) / 2;
        int y = location[1] + (anchor.getHeight() - list.getMeasuredHeight()) / 2;
        // Both coordinates are clamped at 0, so a popup larger than its anchor starts at the
        // screen edge instead of off-screen.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }
}
