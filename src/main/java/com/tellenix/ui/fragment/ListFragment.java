/*
 * Builds the tab's ListBean from the list type in its arguments, lets a RecyclerViewController lay
 * it out and bind it, and then reloads the rows on every resume. A load runs listBean.load() on
 * the io scheduler. On the main thread it swaps the new rows into the bean's own item list and
 * then asks the controller to refresh. Only the latest load's subscription is kept; it is dropped
 * when a new load starts and when the view is destroyed.
 */
package com.tellenix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sytatia.escode.R;
import com.tellenix.mvp.model.ListBean;
import com.tellenix.mvp.viewcontroler.recycler.RecyclerViewController;
import com.tellenix.util.LogUtil;
import com.tellenix.util.ToastUtil;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A main-screen tab showing a ListBean (course map, books or orders) through a
 * RecyclerViewController. The rows are fetched again each time the tab resumes, so play progress
 * and a new login show up.
 */
public class ListFragment extends Fragment {

    private static final String TAG = "ListFragment";
    private static final String KEY_TYPE = "ListType";

    private ListBean listBean;
    private RecyclerViewController controller;
    private Subscription subscription;

    public static ListFragment newInstance(int listType) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listBean = new ListBean(getArguments().getInt(KEY_TYPE));
        controller = new RecyclerViewController(this, inflater, 0);
        controller.setupLayout(listBean);
        controller.bindAdapter(listBean);
        return controller.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        // Unsubscribing the previous load first means a slow earlier load cannot overwrite the
        // rows of a later one.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = Observable.fromCallable(new Callable<List<Object>>() {
            @Override
            public List<Object> call() throws Exception {
                return listBean.load();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Object>>() {
                    @Override
                    public void call(List<Object> rows) {
                        // Cleared and refilled in place rather than replaced, so whatever was
                        // bound to the bean's item list in onCreateView sees the new rows.
                        listBean.getItems().clear();
                        listBean.getItems().addAll(rows);
                        controller.refresh(listBean);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // A failed load leaves the previous rows on screen and only logs and shows
                        // a toast.
                        LogUtil.info(TAG, "load failed: " + e);
                        ToastUtil.show(getString(R.string.list_load_failed), Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Stops a pending load so its callback cannot touch the controller or call getString once
        // the view is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
