// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (not served by any registry here).
package com.b.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that inflates one layout per row and hands each row to {@link #a(com.b.a.a.a.b_2, Object)}
 * to bind. While the data is empty and an empty view is set, that view is the only row.
 * Click positions are the holder's adapter position in the RecyclerView the adapter is shown
 * in, so inside a wrapping list (IRecyclerView adds two header rows) they include its offset.
 *
 * @param <T> row data
 * @param <K> row holder
 */
public abstract class a_2<T, K extends b_2> extends RecyclerView.Adapter<K> {
    /** View type of the empty-view row; the data rows use 0. */
    private static final int TYPE_EMPTY = 0x555;

    private final int layoutResId;
    private final List<T> data;
    private View emptyView;
    private a_2.b_2 onItemClickListener;
    private a_2.a_3 onItemChildClickListener;

    public a_2(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /**
     * Binds one data row (convert).
     */
    protected abstract void a(K helper, T item);

    /**
     * Sets the listener for clicks on a whole row.
     */
    public void a(a_2.b_2 listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Sets the listener for clicks on the child views registered with {@code b_2.c(id)}.
     */
    public void a(a_2.a_3 listener) {
        this.onItemChildClickListener = listener;
    }

    /**
     * The list the rows are bound from (the one given to the constructor).
     */
    public List<T> getData() {
        return data;
    }

    /**
     * Sets the view shown as the only row while the data is empty.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    private boolean isShowingEmpty() {
        return emptyView != null && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return isShowingEmpty() ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isShowingEmpty() ? TYPE_EMPTY : 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            // A fresh container per holder, so the one empty view can move between holders.
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return (K) new com.b.a.a.a.b_2(container);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final K holder = (K) new com.b.a.a.a.b_2(view);
        holder.adapter = this;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.a(a_2.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            ViewGroup container = (ViewGroup) holder.itemView;
            if (emptyView.getParent() != container) {
                if (emptyView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) emptyView.getParent()).removeView(emptyView);
                }
                container.removeAllViews();
                container.addView(emptyView);
            }
            return;
        }
        a(holder, data.get(position));
    }

    /** Called by a holder when one of its registered child views is clicked. */
    void dispatchChildClick(View view, int position) {
        if (onItemChildClickListener != null) {
            onItemChildClickListener.a(this, view, position);
        }
    }

    /**
     * Row click listener (OnItemClickListener).
     */
    public interface b_2 {
        void a(a_2 adapter, View view, int position);
    }

    /**
     * Child view click listener (OnItemChildClickListener).
     */
    public interface a_3 {
        void a(a_2 adapter, View view, int position);
    }
}
