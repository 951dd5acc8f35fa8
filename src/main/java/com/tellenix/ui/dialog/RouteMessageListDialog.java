/*
 * Shows an order's logistics traces as a plain list in an alert dialog. The handle bean travels as
 * a serializable argument keyed by its class's simple name, so the dialog can be rebuilt from its
 * arguments after recreation.
 */
package com.tellenix.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.tellenix.bean.EbusinessOrderHandleBean;
import com.sytatia.escode.R;

import java.util.List;

/**
 * 物流轨迹列表
 */
public class RouteMessageListDialog extends DialogFragment {

    public static RouteMessageListDialog newInstance(EbusinessOrderHandleBean handleBean) {
        RouteMessageListDialog dialog = new RouteMessageListDialog();
        Bundle args = new Bundle();
        args.putSerializable(EbusinessOrderHandleBean.class.getSimpleName(), handleBean);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EbusinessOrderHandleBean handleBean = (EbusinessOrderHandleBean) getArguments()
                .getSerializable(EbusinessOrderHandleBean.class.getSimpleName());
        List<EbusinessOrderHandleBean.Trace> traces = handleBean.getTraces();
        // One item per trace, in the bean's order: a trace with accept time T and station S shows
        // T on the first line and S below it. The items get no click listener.
        String[] lines = new String[traces.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = traces.get(i).getAcceptTime() + "\n" + traces.get(i).getAcceptStation();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.route_dialog_title)
                .setItems(lines, null)
                .setPositiveButton(R.string.route_dialog_close, null)
                .create();
    }
}
