/*
 * Drives a RecyclerView over a mixed list. A StuffOrderBean.BookOrderBean row is an order; any
 * other row must be a Pair, whose first element decides between a book card and a chapter card.
 * Each view type wraps a different card holder inside the generic Holder, and onBindViewHolder
 * dispatches on that inner holder's class. Order holders report their logistics toggle through
 * onItemAction, which flips the position in the expanded set read at bind time.
 */
package com.tellenix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytatia.escode.R;
import com.tellenix.bean.ClassMapBean;
import com.tellenix.bean.StuffOrderBean;
import com.tellenix.bean.VideoHomePageBean;
import com.tellenix.ui.listener.OnItemActionListener;
import com.tellenix.ui.viewholder.BookOrderParentViewHolder;
import com.tellenix.ui.viewholder.BookVideoFgtViewHolder;
import com.tellenix.ui.viewholder.ClassMapBaseViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the rows of a ListBean: course map chapter cards, book cards and book orders. Keeps the
 * list it was given by reference.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.Holder>
        implements OnItemActionListener<StuffOrderBean.BookOrderBean> {

    private static final int TYPE_CHAPTER = 0;
    private static final int TYPE_BOOK = 1;
    private static final int TYPE_ORDER = 2;

    private final List<Object> items;
    /**
     * Positions of the orders whose logistics are shown.
     */
    private final Set<Integer> expanded = new HashSet<>();

    public ListAdapter(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof StuffOrderBean.BookOrderBean) {
            return TYPE_ORDER;
        }
        // For a Pair row, a BooksBean as first gives a book card; anything else is taken as a
        // course map chapter, e.g. Pair(ChapterBean, MapVideoDetail).
        return ((Pair) item).first instanceof VideoHomePageBean.BooksBean ? TYPE_BOOK : TYPE_CHAPTER;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ORDER) {
            // The adapter is the route listener, so the holder's toggle reaches onItemAction along
            // with the row's position.
            BookOrderParentViewHolder holder = new BookOrderParentViewHolder(parent).setRouteListener(this);
            return new Holder(holder.getItemView(), holder);
        } else if (viewType == TYPE_BOOK) {
            BookVideoFgtViewHolder holder = BookVideoFgtViewHolder.create(parent);
            View view = holder.getItemView();
            // Gives the self-inflated book view RecyclerView layout params that span the list
            // width and wrap its height.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(view, holder);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_map_card, parent, false);
        return new Holder(view, new ClassMapBaseViewHolder(view));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Object item = items.get(position);
        if (holder.holder instanceof BookOrderParentViewHolder) {
            BookOrderParentViewHolder orderHolder = (BookOrderParentViewHolder) holder.holder;
            orderHolder.bind((StuffOrderBean.BookOrderBean) item);
            // Expansion is keyed by adapter position, which is passed in so the holder can report
            // the same position back.
            orderHolder.setPositionExpanded(position, expanded.contains(position));
        } else if (holder.holder instanceof BookVideoFgtViewHolder) {
            Pair pair = (Pair) item;
            BookVideoFgtViewHolder bookHolder = (BookVideoFgtViewHolder) holder.holder;
            // For a book row, the Pair's second element is the string handed to setData.
            bookHolder.setData((VideoHomePageBean.BooksBean) pair.first, (String) pair.second);
            bookHolder.bindData();
        } else {
            Pair pair = (Pair) item;
            final ClassMapBaseViewHolder cardHolder = (ClassMapBaseViewHolder) holder.holder;
            cardHolder.setData((ClassMapBean.MapVideoDetail.ChapterBean) pair.first,
                    (ClassMapBean.MapVideoDetail) pair.second);
            // The card animates its progress from its measured width, so it binds after layout.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    cardHolder.bindData();
                }
            });
        }
    }

    @Override
    public void onItemAction(StuffOrderBean.BookOrderBean item, int position, int action) {
        // Toggles the position: remove returns false when it was not expanded, and then it is
        // added; e.g. two toggles on position 3 leave it collapsed.
        if (!expanded.remove(position)) {
            expanded.add(position);
        }
    }

    /**
     * RecyclerView holder around one of the card holders.
     */
    static class Holder extends RecyclerView.ViewHolder {
        /**
         * The card holder, kept as Object because the three card holders share no type here;
         * onBindViewHolder casts it after an instanceof check.
         */
        final Object holder;

        Holder(View itemView, Object holder) {
            super(itemView);
            this.holder = holder;
        }
    }
}
