/*
 * Supplies the ListView of ActionSheetDialog with one centred 16 sp text row per CtrlItem, in list
 * order. The list is kept by reference, so the adapter shows whatever the caller's list holds at
 * the time it is asked.
 */
package com.cn.belnotix.baselib.view.sheet;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.belnotix.baselib.view.ctrl.bean.CtrlItem;

import java.util.List;

/**
 * Rows of an ActionSheetDialog: one centred text per CtrlItem.
 */
public class SheetListAdapter extends BaseAdapter {
    private static final int COLOR_TEXT = 0xFF333333;

    public interface OnItemClickListener {
        void onItemClick(int position, CtrlItem item);
    }

    private final Context context;
    private final List<CtrlItem> items;

    public SheetListAdapter(Context context, List<CtrlItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CtrlItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids carry no meaning beyond the row's place in the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever creates TextView rows, so a recycled view
        // is always one of them.
        TextView row = (TextView) convertView;
        // Style and height are set only when a row is first created; a recycled row keeps them and
        // only its text changes below.
        if (row == null) {
            row = new TextView(context);
            row.setTextColor(COLOR_TEXT);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER);
            float density = context.getResources().getDisplayMetrics().density;
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (50 * density + 0.5f)));
        }
        // Set on every call, because a recycled row still shows the text of the item it last
        // displayed.
        row.setText(getItem(position).getText());
        return row;
    }
}
