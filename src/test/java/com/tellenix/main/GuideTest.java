/*
 * Checks that the app's launcher entry opens the guide screen, then walks its pager. The pager has
 * five pages and an indicator row whose selected dot tracks the current page and which hides on
 * the last page. A back key does not close the guide, and the skip button starts the main screen
 * and finishes the guide. The selected helper turns the indicator row into a string of 0s and 1s,
 * so each page position is compared in one assertion.
 */
package com.tellenix.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sytatia.escode.R;
import com.tellenix.mvp.presenter.activity.Main2Activity;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.activity.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideTest extends AppTest {

    /** Launcher → guide: five pages, the dot of the page is the one selected, no dots on the last page, back ignored, skip → main screen. */
    @Test
    public void guidePagesDotsBackAndSkip() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(GuideActivity.class.getName(), launcher.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.ll_indicators);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("10000", selected(dots));
        pager.setCurrentItem(2);
        assertEquals("00100", selected(dots));
        pager.setCurrentItem(4);
        assertEquals("00001", selected(dots));
        // On page 4, the last of five, the row is GONE; stepping back to page 3 must show it
        // again, so hiding is tied to the page and does not persist.
        assertEquals(View.GONE, dots.getVisibility());
        pager.setCurrentItem(3);
        assertEquals("00010", selected(dots));
        assertEquals(View.VISIBLE, dots.getVisibility());

        // Both halves of the back key are sent, since an activity may act on either the down or
        // the up event.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(guide.isFinishing());

        guide.findViewById(R.id.iv_pass_guide).performClick();
        assertEquals(Main2Activity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /**
     * Builds one character per child in child order, 1 for selected and 0 otherwise; on page 2 of
     * 5 this gives 00100, and an empty row gives an empty string.
     */
    private static String selected(ViewGroup dots) {
        String s = "";
        for (int i = 0; i < dots.getChildCount(); i++) {
            s += dots.getChildAt(i).isSelected() ? "1" : "0";
        }
        return s;
    }
}
