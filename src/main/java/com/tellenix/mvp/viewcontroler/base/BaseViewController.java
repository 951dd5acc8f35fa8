/*
 * Abstract base that stores the host, the inflater and the layout id for subclasses. getView
 * returns the built view, and setupLayout fills it from data of type D.
 */
package com.tellenix.mvp.viewcontroler.base;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Builds and fills the view of a host (H, e.g. a fragment) from its data (D). The constructor only
 * stores its arguments; subclasses make their views.
 */
public abstract class BaseViewController<H, D> {

    protected H host;
    protected LayoutInflater inflater;
    @LayoutRes
    protected int layoutResId;

    /**
     * The first argument becomes host; nothing is inflated or built here.
     */
    public BaseViewController(H runtimeFragment, LayoutInflater layoutInflater, @LayoutRes int layoutResId) {
        this.host = runtimeFragment;
        this.inflater = layoutInflater;
        this.layoutResId = layoutResId;
    }

    public abstract View getView();

    public abstract void setupLayout(D backendData);
}
