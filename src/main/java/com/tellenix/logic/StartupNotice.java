/*
 * Holds an activity and, on show(), passes its title and message strings to DialogHelper; nothing
 * records whether the notice was already shown.
 */
package com.tellenix.logic;

import android.app.Activity;

import com.sytatia.escode.R;
import com.tellenix.ui.widget.DialogHelper;

/**
 * The startup announcement, a plain message dialog.
 */
public class StartupNotice {

    private final Activity activity;

    public StartupNotice(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        DialogHelper.show(activity, activity.getString(R.string.startup_notice_title),
                activity.getString(R.string.startup_notice_message));
    }
}
