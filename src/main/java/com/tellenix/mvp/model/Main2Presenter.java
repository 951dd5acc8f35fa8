/*
 * Builds the main screen's tab list and passes tab selection on to the view controller once one is
 * attached.
 */
package com.tellenix.mvp.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;

import com.sytatia.escode.R;
import com.tellenix.mvp.presenter.activity.Main2Activity;
import com.tellenix.mvp.viewcontroler.aty.Main2Viewcontroler;
import com.tellenix.ui.fragment.ListFragment;
import com.tellenix.ui.fragment.TopicLib2Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the main screen: its tabs as (title, fragment) pairs. Tab 0 is the test records, then
 * the course map, the books and the user's orders.
 */
public class Main2Presenter {

    private final Main2Activity activity;
    private final List<Pair<String, Fragment>> fragments = new ArrayList<>();
    private Main2Viewcontroler view;

    public Main2Presenter(Main2Activity activity) {
        this.activity = activity;
    }

    public void init(Bundle savedInstanceState) {
        // Clearing first makes init repeatable: a second call replaces the four tabs rather than
        // appending four more. savedInstanceState is not read, so new fragments are made every
        // time.
        fragments.clear();
        fragments.add(tab(R.string.tab_topic, new TopicLib2Fragment()));
        fragments.add(tab(R.string.tab_class_map, ListFragment.newInstance(ListBean.CLASS_MAP)));
        fragments.add(tab(R.string.tab_books, ListFragment.newInstance(ListBean.BOOKS)));
        fragments.add(tab(R.string.tab_orders, ListFragment.newInstance(ListBean.ORDERS)));
    }

    private Pair<String, Fragment> tab(int titleRes, Fragment fragment) {
        // Titles are resolved from string resources when the tab is built, so they follow the
        // activity's current configuration.
        return new Pair<>(activity.getString(titleRes), fragment);
    }

    public List<Pair<String, Fragment>> getFragments() {
        return fragments;
    }

    /**
     * Called by the view controller when it binds this model.
     */
    public void setView(Main2Viewcontroler view) {
        this.view = view;
    }

    public void selectTab(int index) {
        // Before setView is called, a selection request is dropped without effect.
        if (view != null) {
            view.selectTab(index);
        }
    }
}
