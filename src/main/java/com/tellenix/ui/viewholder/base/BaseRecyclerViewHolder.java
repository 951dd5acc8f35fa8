/*
 * Base for RecyclerView holders of one item type: the adapter passes each item to setItem, which
 * is final and always hands it straight to the subclass's bind.
 */
package com.tellenix.ui.viewholder.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder for one item of type T. The adapter calls setItem, which hands the item to
 * the subclass's bind.
 */
public abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public final void setItem(T item) {
        bind(item);
    }

    protected abstract void bind(T item);
}
