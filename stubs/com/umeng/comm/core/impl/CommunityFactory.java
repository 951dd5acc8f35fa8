// Stand-in for the community SDK's factory: an offline SDK that only keeps the signed-in user.
package com.umeng.comm.core.impl;

import android.content.Context;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.LoginListener;

public class CommunityFactory {

    private static final LocalCommunitySDK SDK = new LocalCommunitySDK();

    public static CommunitySDK getCommSDK(Context context) {
        return SDK;
    }

    /**
     * Keeps the signed-in user in memory. Login and logout always succeed (code 200) and hand the
     * listener a non-null user.
     */
    static class LocalCommunitySDK implements CommunitySDK {

        private CommUser user;

        @Override
        public void initSDK(Context context) {
        }

        @Override
        public synchronized void logout(Context context, LoginListener listener) {
            CommUser old = user != null ? user : new CommUser("");
            user = null;
            listener.onStart();
            listener.onComplete(200, old);
        }

        @Override
        public synchronized void loginToUmengServerBySelfAccount(Context context, CommUser commUser, LoginListener listener) {
            if (user != null && user.id.equals(commUser.id)) {
                commUser.iconUrl = user.iconUrl;
            }
            user = commUser;
            listener.onStart();
            listener.onComplete(200, user);
        }

        @Override
        public synchronized void updateUserProtrait(String url, Object listener) {
            if (user != null) {
                user.iconUrl = url;
            }
        }
    }
}
