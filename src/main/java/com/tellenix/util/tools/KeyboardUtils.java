/*
 * Activity helpers: starting an activity by class, setting the soft input mode, and hiding the
 * keyboard by the window token of a view.
 */
package com.tellenix.util.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void startActivity(Context context, Class<? extends Activity> activity) {
        // An explicit Intent aimed at the given class, with no extras or flags.
        context.startActivity(new Intent(context, activity));
    }

    /**
     * The keyboard stays hidden at start and pans the window when it opens.
     */
    public static void setupInputMode(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window works here, because only its window token is used.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // When nothing has focus, the decor view still carries the window token, so the keyboard
        // can be hidden anyway.
        View focus = activity.getCurrentFocus();
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }
}
