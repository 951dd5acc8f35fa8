/*
 * Abstract transparent wrap-content popup that can dismiss itself after a delay. scheduleDismiss
 * cancels any pending run, posts dismissRunnable after dismissDelay milliseconds (100 by default)
 * and sets autoDismiss. cancelDismiss clears the flag and removes the runnable. The runnable
 * dismisses only while the flag is still set.
 */
package com.oblelio.mediaplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {

    public static final int DEFAULT_DISMISS_DELAY = 100;
    private int dismissDelay = DEFAULT_DISMISS_DELAY;

    private Context context;

    private boolean autoDismiss = true;
    public Handler handler = new Handler();

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;

        setContentView(createContentView());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public int getDismissDelay() {
        return dismissDelay;
    }

    public BasePopupWindow setDismissDelay(int dismissDelay) {
        this.dismissDelay = dismissDelay;
        return this;
    }

    /**
     * Called from this class's constructor, so it runs before a subclass's field initializers and
     * constructor body.
     */
    protected abstract View createContentView();

    public Context getContext() {
        return context;
    }

    public void scheduleDismiss() {
        cancelDismiss();
        handler.postDelayed(dismissRunnable, dismissDelay);
        autoDismiss = true;
    }

    protected void cancelDismiss() {
        this.autoDismiss = false;
        handler.removeCallbacks(dismissRunnable);
    }

    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoDismiss) {
                dismiss();
            }
        }
    };
}
