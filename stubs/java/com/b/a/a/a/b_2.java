// Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder (not served by any registry here).
package com.b.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of {@link a_2}. Looked-up views are cached by id, and every setter returns the
 * holder so that calls can be chained.
 */
public class b_2 extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    /** The adapter that created this holder; child clicks are reported to it. */
    a_2<?, ?> adapter;

    public b_2(View view) {
        super(view);
    }

    /**
     * Sets the text of the TextView with the given id.
     */
    public b_2 a(int id, CharSequence text) {
        TextView textView = d(id);
        textView.setText(text);
        return this;
    }

    /**
     * Shows the view with the given id (true) or makes it GONE (false).
     */
    public b_2 b(int id, boolean visible) {
        View view = d(id);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Registers the view with the given id for the adapter's child click listener, which gets
     * the clicked view and this row's adapter position.
     */
    public b_2 c(int id) {
        View view = d(id);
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
    public <V extends View> V d(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}
