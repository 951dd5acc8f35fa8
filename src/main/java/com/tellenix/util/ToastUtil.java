/*
 * Shows toasts with the application context by posting them to the main looper, so callers may be
 * on any thread.
 */
package com.tellenix.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts; they may be asked for from any thread and are shown on the main thread.
 */
public class ToastUtil {

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(String text, boolean longToast) {
        show(text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void show(final String text, final int duration) {
        // A new Handler on the main looper is made on each call; the toast appears only once the
        // main thread reaches the post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppUtil.getContext(), text, duration).show();
            }
        });
    }
}
