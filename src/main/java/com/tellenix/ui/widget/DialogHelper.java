/*
 * Builds and shows small AlertDialogs and returns each one already on screen. The plain confirm
 * form and the share form both go through the icon confirm form, so every confirm dialog gets the
 * same positive/negative button handling; the share form fills in its button texts from resources
 * and turns the positive action into a system share. The message dialog has a single button that
 * only closes it.
 */
package com.tellenix.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.sytatia.escode.R;

/**
 * Small dialog factory. Every method shows the dialog and returns it.
 */
public class DialogHelper {

    /**
     * Confirm dialog: the positive button runs onPositive, the negative one just closes.
     */
    public static Dialog show(Context context, String title, String message, String positiveText,
                              String negativeText, Runnable onPositive) {
        // Delegates to the icon form with icon 0, so this dialog has no icon.
        return show(context, 0, title, message, positiveText, negativeText, onPositive);
    }

    /**
     * Confirm dialog with an icon (0 = none).
     */
    public static Dialog show(Context context, int iconRes, String title, CharSequence message,
                              String positiveText, String negativeText, final Runnable onPositive) {
        // Each button closes the dialog on its own; the negative button has no listener, so it
        // only closes, and onPositive runs only on the positive button.
        return new AlertDialog.Builder(context)
                .setIcon(iconRes)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onPositive != null) {
                            onPositive.run();
                        }
                    }
                })
                .setNegativeButton(negativeText, null)
                .show();
    }

    /**
     * Message dialog with one button.
     */
    public static Dialog show(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.verify, null)
                .show();
    }

    /**
     * Share dialog: shows title and url; "share" hands them to the system share sheet and then
     * runs onShared (may be null). shareType is not used by this plain share.
     */
    public static Dialog show(final Context context, final String url, final String title, int iconRes,
                              final int shareType, final Runnable onShared) {
        // The url is shown as the dialog's message, and the positive button builds the share.
        return show(context, iconRes, title, url, context.getString(R.string.dialog_share),
                context.getString(R.string.cancel_d), new Runnable() {
                    @Override
                    public void run() {
                        // The shared text is the title and the url joined by a space, with the
                        // title also sent as the subject and used as the chooser's heading.
                        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_SUBJECT, title)
                                .putExtra(Intent.EXTRA_TEXT, title + " " + url);
                        context.startActivity(Intent.createChooser(send, title));
                        // onShared runs as soon as the chooser has been started, not after the
                        // user has picked a target or finished sharing.
                        if (onShared != null) {
                            onShared.run();
                        }
                    }
                });
    }
}
