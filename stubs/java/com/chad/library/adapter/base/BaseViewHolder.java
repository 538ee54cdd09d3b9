// Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder (not served by any registry here).
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of {@link BaseQuickAdapter}. Looked-up views are cached by id, and every setter
 * returns the holder so that calls can be chained.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    /** The adapter that created this holder; child clicks are reported to it. */
    BaseQuickAdapter<?, ?> adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    /**
     * Sets the text of the TextView with the given id.
     */
    public BaseViewHolder setText(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }

    /**
     * Shows the view with the given id (true) or makes it GONE (false).
     */
    public BaseViewHolder setGone(int id, boolean visible) {
        View view = getView(id);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Registers the view with the given id for the adapter's child click listener, which gets
     * the clicked view and this row's adapter position.
     */
    public BaseViewHolder addOnClickListener(int id) {
        View view = getView(id);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) {
                    return;
                }
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    adapter.dispatchChildClick(v, position);
                }
            }
        });
        return this;
    }

    /**
     * Returns the view with the given id inside the row, looked up once and then cached.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}
