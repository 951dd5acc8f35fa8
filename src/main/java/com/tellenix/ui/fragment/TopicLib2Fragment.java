/*
 * Lists the signed-in user's test records as two-line text rows in a plain ListView, whose empty
 * view doubles as a status message. load() runs on resume and after any activity result the main
 * screen forwards. It drops the previous request and clears the rows. It then either shows the
 * login prompt or sets the empty text and asks the API for the records of the current product and
 * phone number, replacing the rows on the main thread. The request is dropped when the view is
 * destroyed.
 */
package com.tellenix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytatia.escode.R;
import com.tellenix.api.ServiceFactory;
import com.tellenix.bean.TopicRecordBean;
import com.tellenix.global.EverStarApplication;
import com.tellenix.global.UserInfo;
import com.tellenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Main-screen tab 0: the user's test records (name, right/total, start time). Reloaded when the
 * tab resumes and when the main screen forwards an activity result (e.g. after a test).
 */
public class TopicLib2Fragment extends Fragment {

    private static final String TAG = "TopicLib2Fragment";

    private TextView emptyView;
    private ArrayAdapter<String> adapter;
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_lib2, container, false);
        emptyView = (TextView) view.findViewById(R.id.tv_topic_empty);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        ListView listView = (ListView) view.findViewById(R.id.lv_topic_records);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        load();
    }

    private void load() {
        // onActivityResult may run when no view exists, and adapter and emptyView are only set in
        // onCreateView, so load does nothing then.
        if (getView() == null) {
            return;
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Cleared before the login check, so a logged-out user never sees an earlier user's
        // records.
        adapter.clear();
        if (!UserInfo.getInstance().hasLogin()) {
            emptyView.setText(R.string.topic_records_need_login);
            return;
        }
        // Set before the request, so the same text shows while loading and when the result has no
        // records.
        emptyView.setText(R.string.topic_records_empty);
        subscription = ServiceFactory.getApi()
                .getTopicRecords(EverStarApplication.productInfo.getProductType(), UserInfo.getInstance().getPhoneNum())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TopicRecordBean>() {
                    @Override
                    public void call(TopicRecordBean bean) {
                        // A null list yields no rows and leaves the empty view showing. E.g. 7
                        // right out of 10 gives the test name, a newline, then "7/10", four spaces
                        // and the start time.
                        List<String> rows = new ArrayList<>();
                        if (bean.getList() != null) {
                            for (TopicRecordBean.TopicRecordItem item : bean.getList()) {
                                rows.add(item.getTestName() + "\n" + item.getRights() + "/" + item.getNumbers()
                                        + "    " + item.getBeginTime());
                            }
                        }
                        // Cleared again, so the result always replaces whatever the adapter holds
                        // when it arrives.
                        adapter.clear();
                        adapter.addAll(rows);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Errors are only logged; the list stays empty and the empty text remains.
                        LogUtil.info(TAG, "load failed: " + e);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
