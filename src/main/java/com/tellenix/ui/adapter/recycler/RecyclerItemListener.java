/*
 * Declares the callbacks a list uses to tell its item holders that the hosting page's visibility
 * or the item's own selection changed.
 */
package com.tellenix.ui.adapter.recycler;

/**
 * Events a list passes on to its item holders.
 */
public interface RecyclerItemListener {

    interface ItemEventListener {

        /**
         * The page holding the list was hidden or shown.
         */
        void onHiddenChanged(boolean hidden);

        /**
         * This item became selected or unselected.
         */
        void onSelectedChanged(boolean selected);
    }
}
