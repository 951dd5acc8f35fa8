// Stand-in for the community SDK's entry interface (the real SDK is not on Maven Central).
package com.umeng.comm.core;

import android.content.Context;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.LoginListener;

public interface CommunitySDK {

    void initSDK(Context context);

    void logout(Context context, LoginListener listener);

    void loginToUmengServerBySelfAccount(Context context, CommUser user, LoginListener listener);

    /**
     * Sets the signed-in user's avatar url. The listener is not called.
     */
    void updateUserProtrait(String url, Object listener);
}
