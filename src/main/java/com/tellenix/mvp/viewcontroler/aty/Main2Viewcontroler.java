/*
 * Builds the main screen's view. The constructor sets the activity's content and looks up the
 * pager and tab strip, so it must run before bind. bind takes the presenter's (title, fragment)
 * pairs and wraps them in a pager adapter. It then links the tabs to the pager and hands itself to
 * the presenter, which can later call selectTab or showExitPrompt.
 */
package com.tellenix.mvp.viewcontroler.aty;

import android.support.annotation.LayoutRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.widget.Toast;

import com.sytatia.escode.R;
import com.tellenix.mvp.model.Main2Presenter;
import com.tellenix.mvp.presenter.activity.Main2Activity;
import com.tellenix.util.ToastUtil;

import java.util.List;

/**
 * View of the main screen: sets the layout as the activity's content and shows the presenter's
 * tabs in a pager.
 */
public class Main2Viewcontroler {

    private final Main2Activity activity;
    private final ViewPager pager;
    private final TabLayout tabs;

    public Main2Viewcontroler(Main2Activity activity, @LayoutRes int layoutResId) {
        this.activity = activity;
        activity.setContentView(layoutResId);
        pager = (ViewPager) activity.findViewById(R.id.vp_main);
        tabs = (TabLayout) activity.findViewById(R.id.tl_main);
    }

    public void bind(Main2Presenter presenter) {
        final List<Pair<String, Fragment>> fragments = presenter.getFragments();
        // Keeps every page alive off screen so switching tabs never destroys a fragment's view.
        // For example, 4 tabs give a limit of 4.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position).second;
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return fragments.get(position).first;
            }
        });
        // Must follow setAdapter, because setupWithViewPager builds the tabs from the adapter's
        // page titles.
        tabs.setupWithViewPager(pager);
        // Registered last, so the presenter only ever sees a view whose pager and tabs are ready.
        presenter.setView(this);
    }

    public void selectTab(int index) {
        pager.setCurrentItem(index);
    }

    /**
     * Shows the "press back again to exit" hint.
     *
     * @return true, the hint was shown
     */
    public boolean showExitPrompt() {
        ToastUtil.show(activity.getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT);
        return true;
    }
}
