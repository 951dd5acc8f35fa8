/*
 * Callback from an item view to its owner, carrying the item, its position and an action code.
 */
package com.tellenix.ui.listener;

/**
 * An action on one list item, e.g. action 0 = logistics toggle of a book order.
 */
public interface OnItemActionListener<T> {

    void onItemAction(T item, int position, int action);
}
