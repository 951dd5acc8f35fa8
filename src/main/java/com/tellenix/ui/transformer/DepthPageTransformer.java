/*
 * Gives a ViewPager a depth transition whose shrink and fade stop at the two floors given to the
 * constructor.
 */
package com.tellenix.ui.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth effect: the page leaving to the left slides normally; the page on the right stays in
 * place, shrinking (down to minScale) and fading (down to minAlpha) as it moves out.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private final float minScale;
    private final float minAlpha;

    public DepthPageTransformer(float minScale, float minAlpha) {
        this.minScale = minScale;
        this.minAlpha = minAlpha;
    }

    @Override
    public void transformPage(View page, float position) {
        // Positions outside (0, 1), meaning the current page, pages leaving to the left and pages
        // further right, get their defaults back, so values left over from an earlier swipe do not
        // linger.
        if (position <= 0 || position >= 1) {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            // For a page at position p in (0, 1), alpha and scale run linearly from 1 at p=0 down
            // to their floors at p=1. The translation of -p times the width cancels the pager's
            // own shift, so the page stays put. E.g. minScale 0.75 at p=0.5 gives a scale of
            // 0.875.
            page.setAlpha(minAlpha + (1 - minAlpha) * (1 - position));
            page.setTranslationX(page.getWidth() * -position);
            float scale = minScale + (1 - minScale) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
