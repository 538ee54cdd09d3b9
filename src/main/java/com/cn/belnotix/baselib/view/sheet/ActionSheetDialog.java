/*
 * Lays out a borderless dialog pinned to the bottom of its window: a white ListView of CtrlItem
 * rows from SheetListAdapter, then an 8 dp grey gap, then a separate cancel row. The root's grey
 * background is what shows through the cancel row's top margin, so the gap needs no view of its
 * own. Item taps go through the ListView's click listener, which closes the dialog before
 * reporting; the cancel row closes it without reporting anything.
 */
package com.cn.belnotix.baselib.view.sheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.belnotix.baselib.view.ctrl.bean.CtrlItem;

import java.util.List;

/**
 * A sheet at the bottom of the window listing CtrlItem texts above a separate 取消 row. Tapping
 * an item dismisses the sheet and then reports the item's position and the item; 取消 only
 * dismisses it.
 */
public class ActionSheetDialog extends Dialog {
    private static final int COLOR_CANCEL = 0xFF999999;
    private static final int COLOR_DIVIDER = 0xFFE5E5E5;
    private static final int COLOR_GAP = 0xFFF2F2F2;

    public ActionSheetDialog(Context context, List<CtrlItem> items,
                             final SheetListAdapter.OnItemClickListener listener) {
        super(context);
        // Must come before setContentView; Android refuses window features requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(COLOR_GAP);

        final SheetListAdapter adapter = new SheetListAdapter(context, items);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(COLOR_DIVIDER));
        // One pixel, not dp, so the line stays hairline thin on every screen density.
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes first, so the sheet is gone when the listener runs; the ListView has no
                // header rows, so its position is also the adapter index used for getItem.
                dismiss();
                // A null listener is allowed; the sheet then only closes.
                if (listener != null) {
                    listener.onItemClick(position, adapter.getItem(position));
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancelRow = new TextView(context);
        cancelRow.setText("取消");
        cancelRow.setTextColor(COLOR_CANCEL);
        cancelRow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancelRow.setGravity(Gravity.CENTER);
        cancelRow.setBackgroundColor(Color.WHITE);
        cancelRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() notifies any cancel listener set on the dialog and then dismisses it;
                // the item listener is never called for this row.
                cancel();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density + 0.5f));
        cancelParams.topMargin = (int) (8 * density + 0.5f);
        root.addView(cancelRow, cancelParams);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background drops the default dialog frame, so only the white
            // rows and the grey gap are drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Full width and content height; set after setContentView so the window already has
            // its decor.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Shows the sheet at the bottom of the window the view belongs to (the dialog's own window).
     */
    public void showAt(View view) {
        show();
    }
}
