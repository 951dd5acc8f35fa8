/*
 * Observes login, logout and profile changes. onLogin and onUserInfoChanged receive the current
 * UserInfo, while onLogout receives nothing.
 */
package com.tellenix.callback.user;

import com.tellenix.global.UserInfo;

/**
 * Observer of UserInfo (UserInfo.addListener). Override what you need; each call comes on the
 * thread that changed the user.
 */
public class UserStateListener {

    public void onLogin(UserInfo userInfo) {
    }

    public void onLogout() {
    }

    public void onUserInfoChanged(UserInfo userInfo) {
    }
}
