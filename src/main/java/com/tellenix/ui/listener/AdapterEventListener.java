/*
 * Lets an adapter's owner intercept item clicks and long clicks, identified by position and view
 * type, before the holder handles them.
 */
package com.tellenix.ui.listener;

/**
 * Adapter-level item clicks. Returning true consumes the event; otherwise the holder handles it.
 */
public interface AdapterEventListener {

    boolean onItemClick(int position, int viewType);

    boolean onItemLongClick(int position, int viewType);
}
