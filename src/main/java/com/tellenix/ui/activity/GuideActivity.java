/*
 * Shows five guide pages in a ViewPager with a row of indicator images and a skip button that
 * opens Main2Activity and closes the guide. onCreate sets the layout, then initViews builds the
 * pages and adapter before initIndicators, which sizes its array from pageViews. Each page change
 * goes through onPageSelected to selectIndicator, which moves the selected state and tracks
 * currentPage; the indicator row is hidden on the last page. The back key is consumed, so skip is
 * the only exit shown here.
 */
package com.tellenix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellenix.mvp.presenter.activity.Main2Activity;
import com.tellenix.ui.adapter.GuidePagerAdapter;
import com.tellenix.ui.activity.base.BaseActivity;
import com.tellenix.ui.transformer.DepthPageTransformer;
import com.tellenix.util.tools.KeyboardUtils;
import com.sytatia.escode.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新特性的引导界面
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private List<View> pageViews;
    private GuidePagerAdapter adapter;
    /**
     * One image per page, taken in order from the children of the indicator layout.
     */
    private ImageView[] indicators;
    private ImageView skipButton;
    // 记录当前选中位置
    private int currentPage;
    private LinearLayout indicatorLayout;

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pageViews = new ArrayList<>();
        // Pages are inflated without a parent; the adapter receives the list and the pager places
        // them.
        pageViews.add(inflater.inflate(R.layout.what_new_one, null));
        pageViews.add(inflater.inflate(R.layout.what_new_two, null));
        pageViews.add(inflater.inflate(R.layout.what_new_three, null));
        pageViews.add(inflater.inflate(R.layout.what_new_four, null));
        pageViews.add(inflater.inflate(R.layout.what_new_five, null));
        adapter = new GuidePagerAdapter(pageViews, this);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(adapter);
        pager.setPageTransformer(false, new DepthPageTransformer(0.0F, 0.0F));
        pager.addOnPageChangeListener(this);
        skipButton = (ImageView) findViewById(R.id.iv_pass_guide);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main2Activity.start(context);
                GuideActivity.this.finish();
            }
        });
        // Below API 21 the skip button is moved down by 30 pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            skipButton.setTranslationY(30.0F);
        }
    }

    private void selectIndicator(int position) {
        // Out-of-range positions and the already-selected page are ignored; moving from page 1 to
        // 2 selects index 2, clears index 1 and sets currentPage to 2.
        if (position < 0 || position > pageViews.size() - 1 || currentPage == position) {
            return;
        }
        indicators[position].setSelected(true);
        indicators[currentPage].setSelected(false);
        currentPage = position;
    }

    public static final void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        // The context must be an Activity, or this cast throws ClassCastException.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void initIndicators() {
        indicatorLayout = (LinearLayout) findViewById(R.id.ll_indicators);
        // The indicator layout needs at least one ImageView child per page, or the lookup returns
        // null or the cast fails.
        indicators = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            indicators[i] = (ImageView) indicatorLayout.getChildAt(i);
            indicators[i].setSelected(false);
        }
        currentPage = 0;
        indicators[currentPage].setSelected(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        KeyboardUtils.setupInputMode(this);
        initViews();
        initIndicators();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed so the guide cannot be dismissed without the skip button.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectIndicator(position);
        // With five pages the last index is 4, so only the fifth page hides the indicators.
        if (position == adapter.getCount() - 1) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
