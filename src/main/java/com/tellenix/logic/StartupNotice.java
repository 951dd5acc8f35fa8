package com.tellenix.logic;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.sytatia.escode.R;

/**
 * The startup announcement, a plain message dialog.
 */
public class StartupNotice {

    private final Activity activity;

    public StartupNotice(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.startup_notice_title)
                .setMessage(R.string.startup_notice_message)
                .setPositiveButton(R.string.verify, null)
                .show();
    }
}
