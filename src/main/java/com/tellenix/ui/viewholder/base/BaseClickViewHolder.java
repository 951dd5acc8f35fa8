/*
 * Routes taps and long presses on the whole item view to an AdapterEventListener first, and calls
 * the subclass hooks only when the listener does not consume the event. setEventListener must be
 * called before the first tap, because both handlers use eventListener without a null check.
 */
package com.tellenix.ui.viewholder.base;

import android.view.View;

import com.tellenix.ui.adapter.recycler.RecyclerItemListener;
import com.tellenix.ui.listener.AdapterEventListener;

public abstract class BaseClickViewHolder<T> extends BaseRecyclerViewHolder<T> implements
        View.OnClickListener,
        View.OnLongClickListener,
        RecyclerItemListener.ItemEventListener {

    private AdapterEventListener eventListener;

    public BaseClickViewHolder(View itemView) {
        super(itemView);
        // The holder itself receives both events for the entire row.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setEventListener(AdapterEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    protected void bind(T item) {
        // 由类自己实现
    }

    /**
     * 由类自己实现
     */
    public abstract void onItemClicked();

    /**
     * 由类自己实现
     */
    public abstract boolean onLongClicked();

    @Override
    public abstract void onHiddenChanged(boolean hidden);

    @Override
    public abstract void onSelectedChanged(boolean selected);

    /**
     * 先交给 eventListener 处理，未被消费时再回调 onItemClicked
     */
    @Override
    public final void onClick(View v) {
        // The position comes from getAdapterPosition, which RecyclerView reports as NO_POSITION
        // (-1) while the item is being removed or its layout is pending.
        if (!eventListener.onItemClick(getAdapterPosition(), getItemViewType())) {
            onItemClicked();
        }
    }

    /**
     * 先交给 eventListener 处理，未被消费时再回调 onLongClicked
     */
    @Override
    public final boolean onLongClick(View v) {
        // Short-circuits, so onLongClicked runs only when the listener returns false. Returning
        // true consumes the press, and no tap follows it.
        return eventListener.onItemLongClick(getAdapterPosition(), getItemViewType()) || onLongClicked();
    }

}
