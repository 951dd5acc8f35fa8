/*
 * Builds a vertical list screen for a list fragment out of a RecyclerView made in code.
 * setupLayout has to run before the list can show rows, because it attaches the vertical
 * LinearLayoutManager. bindAdapter then wraps the bean's items in a ListAdapter and adds a divider
 * decoration. Both refresh methods only notify the adapter that already exists, so they do nothing
 * until bindAdapter has run.
 */
package com.tellenix.mvp.viewcontroler.recycler;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.tellenix.mvp.model.ListBean;
import com.tellenix.mvp.viewcontroler.base.BaseViewController;
import com.tellenix.ui.adapter.ListAdapter;
import com.tellenix.ui.fragment.ListFragment;
import com.tellenix.ui.view.DividerItemDecoration;
import com.sytatia.escode.R;

public class RecyclerViewController extends BaseViewController<ListFragment, ListBean> {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ListAdapter adapter;

    public RecyclerViewController(@NonNull ListFragment runtimeFragment, LayoutInflater layoutInflater, @LayoutRes int layoutResId) {
        super(runtimeFragment, layoutInflater, layoutResId);
        // The list view is built in code from the inflater's context. layoutResId is only passed
        // on to the base class, and getView returns this RecyclerView.
        recyclerView = new RecyclerView(inflater.getContext());
        // With child clipping turned off, item views can draw outside their own bounds.
        recyclerView.setClipChildren(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public View getView() {
        return recyclerView;
    }

    @Override
    public void setupLayout(ListBean backendData) {
        layoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void bindAdapter(ListBean listBean) {
        adapter = new ListAdapter(listBean.getItems());
        recyclerView.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                0, 2, recyclerView.getResources().getColor(R.color.gray_line_color));
        dividerItemDecoration.setIncludeEdge(true);
        // Each call adds one more decoration on top of any that were added earlier.
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    public void refreshAndScroll(ListBean listBean) {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
            // After the refresh the list smoothly scrolls 500 pixels further down. A null adapter
            // skips both steps.
            recyclerView.smoothScrollBy(0,500);
        }
    }

    public void refresh(ListBean listBean) {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
