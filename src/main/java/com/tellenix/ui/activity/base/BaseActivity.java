/*
 * Supplies the shared lifecycle for the app's activities. onCreate passes the launch intent to the
 * handleIntent hook, and onPostCreate installs the layout's toolbar once the subclass has set its
 * content. Subclasses add their Rx subscriptions to getCompositeSubscription() and may override
 * both hooks. onDestroy calls releaseResources before super.onDestroy, so subscriptions stop while
 * the activity still exists.
 */
package com.tellenix.ui.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.sytatia.escode.R;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's screens. onCreate hands the start intent to handleIntent. The theme has no
 * action bar: a screen whose layout holds a Toolbar with id toolbar gets it as its action bar
 * unless isToolbarEnabled() says no.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The activity itself.
     */
    protected Context context = this;
    /**
     * Created on the first getCompositeSubscription() call and set back to null on release, so a
     * call after release gets a fresh, usable one instead of one that is already unsubscribed.
     */
    private CompositeSubscription compositeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Looked up in onPostCreate rather than onCreate because a subclass calls setContentView
        // in its own onCreate after super returns; if the view is missing or is another view type
        // with that id, the instanceof check skips it.
        View toolbar = findViewById(R.id.toolbar);
        if (isToolbarEnabled() && toolbar instanceof Toolbar) {
            setSupportActionBar((Toolbar) toolbar);
        }
    }

    /**
     * Empty hook that runs inside super.onCreate, so in a subclass it is called before
     * setContentView and cannot rely on views.
     */
    protected void handleIntent(Intent intent) {
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public CompositeSubscription getCompositeSubscription() {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        return compositeSubscription;
    }

    /**
     * Slide-in transition for a screen just started from this one.
     */
    public void applyEnterAnimation() {
        overridePendingTransition(R.anim.right_2_left_in, R.anim.right_2_left_out);
    }

    /**
     * Ends the screen's subscriptions. Safe to call more than once.
     */
    protected void releaseResources() {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
            compositeSubscription = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }
}
