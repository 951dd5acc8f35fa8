/*
 * Builds an alert dialog from a QQ group number kept in the fragment arguments, so the number
 * survives recreation of the fragment. The copy button puts the number on the clipboard and
 * confirms with a toast; cancel only dismisses the dialog.
 */
package com.tellenix.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.sytatia.escode.R;
import com.tellenix.helper.clipboard.ClipboardHelper;
import com.tellenix.util.ToastUtil;

/**
 * Invites the user to the study QQ group: shows the group number and copies it on "copy".
 */
public class QQJoinDialog extends DialogFragment {

    private static final String KEY_QQ = "qq";

    /**
     * Use this factory rather than the constructor, because onCreateDialog reads the number from
     * the arguments set here.
     */
    public static QQJoinDialog newInstance(String qq) {
        QQJoinDialog dialog = new QQJoinDialog();
        Bundle args = new Bundle();
        args.putString(KEY_QQ, qq);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the copy button's listener can capture it.
        final String qq = getArguments().getString(KEY_QQ);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.qq_join_title)
                .setMessage(getString(R.string.qq_join_message, qq))
                .setPositiveButton(R.string.qq_join_copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardHelper.copy(getActivity(), qq);
                        ToastUtil.show(getString(R.string.qq_join_copied), Toast.LENGTH_SHORT);
                    }
                })
                .setNegativeButton(R.string.cancel_d, null)
                .create();
    }
}
