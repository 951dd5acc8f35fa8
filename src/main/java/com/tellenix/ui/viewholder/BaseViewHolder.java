/*
 * Wraps an item view either around a view that already exists, taking that view's context, or, in
 * the Context form, around a layout it inflates from getLayoutId(); subclasses fill in the empty
 * hooks.
 */
package com.tellenix.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Holder around a given view, or (Context form) around its own layout getLayoutId().
 */
public class BaseViewHolder {

    protected Context context;
    private View itemView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
        this.context = itemView.getContext();
    }

    public BaseViewHolder(Context context) {
        this.context = context;
        // getLayoutId() runs inside this constructor before any subclass field is set, so an
        // override must return a constant; the default 0 names no layout, so this form needs an
        // override.
        this.itemView = LayoutInflater.from(context).inflate(getLayoutId(), null);
    }

    public View getItemView() {
        return itemView;
    }

    public int getLayoutId() {
        return 0;
    }

    public void bindData() {
    }

    public void bind() {
    }
}
