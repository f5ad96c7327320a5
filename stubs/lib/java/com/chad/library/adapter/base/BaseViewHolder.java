/*
 * Stand-in for BaseViewHolder of BaseRecyclerViewAdapterHelper 2.x (not served by any registry
 * we reach). Written from this app's callers, not from the library.
 */
package com.chad.library.adapter.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one row of a {@link BaseQuickAdapter}, with helpers to fill the row's views.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * The adapter that made this holder; child clicks are handed to it.
     */
    BaseQuickAdapter<?, ?> adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    public <V extends View> V getView(int viewId) {
        return itemView.findViewById(viewId);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * Hidden views keep their space (INVISIBLE), so the row does not change its layout.
     */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * A click on the view goes to the adapter's OnItemChildClickListener with the row's data
     * position.
     */
    public BaseViewHolder addOnClickListener(int viewId) {
        getView(viewId).setOnClickListener(v -> adapter.onItemChildClick(v, this));
        return this;
    }
}
