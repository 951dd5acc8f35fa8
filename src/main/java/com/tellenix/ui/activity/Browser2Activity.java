/*
 * Shows a web page described by a serializable door bell passed in the start intent. Its buy
 * button opens the order screen with the door bell's order data. start and onCreate share the
 * extra's key, the door bell class's simple name.
 */
package com.tellenix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellenix.bean.doorbell.Browser2DoorBell;
import com.tellenix.mvp.presenter.activity.OrderActivity;
import com.tellenix.ui.activity.base.BaseActivity;
import com.sytatia.escode.R;

/**
 * 网页（图书详情）；购买按钮打开下单页。
 */
public class Browser2Activity extends BaseActivity {

    @Bind(R.id.web_view)
    WebView webView;

    private Browser2DoorBell doorBell;

    public static void start(Context context, Browser2DoorBell doorBell) {
        Intent intent = new Intent(context, Browser2Activity.class);
        intent.putExtra(Browser2DoorBell.class.getSimpleName(), doorBell);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser2);
        // Must follow setContentView, so webView is found in this layout.
        ButterKnife.bind(this);
        // If the screen is opened without this extra, the value is null and the next line fails,
        // so start is the way to open it.
        doorBell = (Browser2DoorBell) getIntent().getSerializableExtra(Browser2DoorBell.class.getSimpleName());
        setTitle(doorBell.getTitle());
        // Links open in this page, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(doorBell.getUrl());
    }

    @OnClick(R.id.btn_buy)
    void onBuyClick() {
        OrderActivity.start(this, doorBell.getOrderDoorBell());
    }
}
