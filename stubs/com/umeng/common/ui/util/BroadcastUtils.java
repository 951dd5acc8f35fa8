// Stand-in for the community UI SDK's broadcasts: sends a local "user logged out" broadcast.
package com.umeng.common.ui.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastUtils {

    public static final String ACTION_USER_LOGOUT = "com.umeng.comm.action.USER_LOGOUT";

    public static void sendUserLogoutBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_LOGOUT));
    }
}
