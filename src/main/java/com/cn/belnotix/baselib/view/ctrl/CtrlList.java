/*
 * Builds a vertical column of tappable text rows, one per CtrlItem in list order, with a one-pixel
 * line between neighbouring rows and none above the first or below the last. Each row reports its
 * own index and item to the listener passed in, so the caller maps a tap back to its data without
 * keeping any state here.
 */
package com.cn.belnotix.baselib.view.ctrl;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.belnotix.baselib.view.ctrl.bean.CtrlItem;

import java.util.List;

/**
 * A vertical list of CtrlItem texts, one tappable row each, separated by thin lines. CtrlMenu
 * shows it in a popup.
 */
public class CtrlList extends LinearLayout {
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_DIVIDER = 0xFFE5E5E5;

    public interface OnItemSelectedListener {
        void onItemSelected(int position, CtrlItem entry);
    }

    public CtrlList(Context context, final List<CtrlItem> items, final OnItemSelectedListener listener) {
        super(context);
        setOrientation(VERTICAL);
        // Row heights are given in dp and turned into pixels with this density when each row is
        // added.
        float density = context.getResources().getDisplayMetrics().density;
        TypedValue ripple = new TypedValue();
        // With resolveRefs true the theme reference is followed to a drawable resource; if the
        // attribute is missing or resolves to id 0, rows get no ripple and keep no background at
        // all.
        boolean hasRipple = context.getTheme().resolveAttribute(
                android.R.attr.selectableItemBackground, ripple, true) && ripple.resourceId != 0;

        for (int i = 0; i < items.size(); i++) {
            // Lines go only before rows after the first, so n items give 2n-1 children; three
            // items give row, line, row, line, row.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(COLOR_DIVIDER);
                addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // A final copy of the loop index, so each row's click handler reports its own position
            // rather than the loop's final value.
            final int position = i;
            final CtrlItem item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.getText());
            row.setTextColor(COLOR_TEXT);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER);
            if (hasRipple) {
                row.setBackgroundResource(ripple.resourceId);
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed; taps then do nothing.
                    if (listener != null) {
                        listener.onItemSelected(position, item);
                    }
                }
            });
            // 48 dp rounded to the nearest pixel: at density 1.33 that is 63.84 + 0.5 = 64.34,
            // cast down to 64 px.
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density + 0.5f)));
        }
    }
}
