/*
 * Inflates the subclass's layout when constructed and then shows items through bind, which stores
 * the item before calling the subclass's bindData.
 */
package com.tellenix.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder that inflates its own layout into a parent and shows one item of type T.
 */
public abstract class BaseItemViewHolder<T> {

    protected Context context;
    protected T item;
    private View itemView;

    public BaseItemViewHolder(ViewGroup parent) {
        context = parent.getContext();
        // getLayoutId is called from this constructor, before any subclass fields are set, so it
        // must not depend on them; attachToRoot false leaves adding the view to the caller.
        itemView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Keeps the item, then shows it.
     */
    public void bind(T data) {
        item = data;
        bindData(data);
    }

    public abstract int getLayoutId();

    public abstract void bindData(T data);
}
