/*
 * Logs in again through LoginTask's blocking request, using the stored phone, password and device
 * id. Only on success does it copy the profile into UserInfo and notify listeners. IOException is
 * logged and dropped, leaving UserInfo unchanged.
 */
package com.tellenix.task.sync;

import android.content.Context;

import com.tellenix.global.UserInfo;
import com.tellenix.util.LogUtil;
import com.tellenix.logic.LoginTask;

import java.io.IOException;

/**
 * Pulls the logged-in user's profile (nickname, avatar, QQ group, ...) from the login service
 * into UserInfo and tells its listeners. Blocking.
 */
public class UserSyncTask {

    public UserSyncTask(Context context) {
    }

    public void runTask() {
        try {
            sync();
        } catch (IOException e) {
            LogUtil.info("UserSyncTask", "sync failed: " + e);
        }
    }

    private void sync() throws IOException {
        UserInfo user = UserInfo.getInstance();
        LoginTask.LoginResponse response = LoginTask.requestLogin(
                new LoginTask.LoginRequest(user.getPhoneNum(), user.getPassword(), user.getTmDevice()));
        if (LoginTask.isSuccess(response)) {
            LoginTask.storeProfile(user, response);
            // Notifies after storing, so listeners read the new profile.
            user.notifyUserInfoChanged();
        }
    }
}
