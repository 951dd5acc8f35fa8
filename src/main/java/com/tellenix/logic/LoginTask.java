/*
 * Runs the login request on a background thread and applies the outcome on the UI thread:
 * requestLogin posts a form and parses the JSON, isSuccess checks the status, and onPostExecute
 * writes the credentials and profile into UserInfo before calling login() and the listener. The
 * helpers are public and static, so they can be called without running a task, and logout lives
 * here too.
 */
package com.tellenix.logic;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.tellenix.api.ApiUrls;
import com.tellenix.global.EverStarApplication;
import com.tellenix.global.UserInfo;
import com.tellenix.util.DataRequester;
import com.tellenix.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs in with a phone number and password in the background. On success the user is stored in
 * UserInfo (kept across restarts; its listeners get onLogin and onUserInfoChanged),
 * LoginState.Login is posted on EventBus and the listener is called on the UI thread.
 */
public class LoginTask extends AsyncTask<Void, Void, LoginTask.LoginResponse> {

    private static final String TAG = "LoginTask";

    /**
     * Posted on EventBus when the user logs in or out.
     */
    public enum LoginState {
        Login,
        Logout
    }

    public static class LoginRequest {
        final String phoneNum;
        final String password;
        final String tmDevice;

        public LoginRequest(String phoneNum, String password, String tmDevice) {
            this.phoneNum = phoneNum;
            this.password = password;
            this.tmDevice = tmDevice;
        }
    }

    /**
     * Callbacks on the UI thread; override those you need.
     */
    public static class LoginTaskListener {

        public void onSuccess(UserInfo userInfo) {
        }

        public void onFailed(String msg) {
        }

        /**
         * The account is an expired trial account (comes after onSuccess).
         */
        public void onAuditionInvalid() {
        }

        /**
         * The account was last used on another device (comes after onSuccess).
         */
        public void onLoginOnOtherDevice() {
        }
    }

    /**
     * The server's answer.
     */
    public static class LoginResponse {
        /**
         * 1 is the only status isSuccess accepts; otherwise msg is handed to onFailed.
         */
        int status;
        String msg;
        String username;
        String nickName;
        String img;
        String qq;
        String key;
        String cs;
        String phone;
        boolean auditionInvalid;
        boolean otherDevice;
    }

    private final LoginRequest request;
    private final LoginTaskListener listener;

    /**
     * The context is not kept.
     */
    public LoginTask(Context context, LoginRequest request, LoginTaskListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * Sends the login form and reads the answer. Blocking.
     */
    public static LoginResponse requestLogin(LoginRequest request) throws IOException {
        // productType comes from the static product in EverStarApplication, so each login names
        // the product it is for.
        FormBody body = new FormBody.Builder()
                .add("username", String.valueOf(request.phoneNum))
                .add("password", String.valueOf(request.password))
                .add("tmDevice", String.valueOf(request.tmDevice))
                .add("productType", EverStarApplication.productInfo.getProductType())
                .build();
        Request httpRequest = new Request.Builder().url(ApiUrls.LOGIN_URL).post(body).build();
        // try-with-resources closes the response even when parsing throws. The HTTP status code is
        // not checked: whatever body comes back is parsed, a non-JSON body makes Gson throw, and
        // an empty one gives null.
        try (Response response = DataRequester.getInstance().getClient().newCall(httpRequest).execute()) {
            return new Gson().fromJson(response.body().string(), LoginResponse.class);
        }
    }

    public static boolean isSuccess(LoginResponse response) {
        // Example: a null answer from a failed request and an answer with status 0 both count as
        // failure.
        return response != null && response.status == 1;
    }

    /**
     * Copies the profile of a successful answer into the user.
     */
    public static void storeProfile(UserInfo user, LoginResponse response) {
        // Each setter saves on its own, so preferences are written once per field here.
        user.setUsername(response.username);
        user.setNickName(response.nickName);
        user.setImg(response.img);
        user.setQq(response.qq);
        user.setKey(response.key);
        user.setCs(response.cs);
        user.setPhone(response.phone);
    }

    /**
     * Logs the user out: UserInfo forgets the login (listeners told) and LoginState.Logout is
     * posted.
     */
    public static void logout() {
        UserInfo.getInstance().logout();
        EventBus.getDefault().post(LoginState.Logout);
    }

    @Override
    protected LoginResponse doInBackground(Void... params) {
        // Any exception, a parse failure included, becomes a null result, which onPostExecute
        // reports with the fixed network message.
        try {
            return requestLogin(request);
        } catch (Exception e) {
            LogUtil.info(TAG, "login failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(LoginResponse response) {
        // A null response gets the fixed network message; a server refusal passes the server's own
        // msg through.
        if (!isSuccess(response)) {
            listener.onFailed(response == null ? "网络连接失败" : response.msg);
            return;
        }
        UserInfo user = UserInfo.getInstance();
        // Credentials are stored before login() so the listeners see them; login() saves and fires
        // onLogin, then notifyUserInfoChanged saves again and fires onUserInfoChanged.
        user.setPhoneNum(request.phoneNum);
        user.setPassword(request.password);
        user.setTmDevice(request.tmDevice);
        storeProfile(user, response);
        user.login();
        user.notifyUserInfoChanged();
        EventBus.getDefault().post(LoginState.Login);
        listener.onSuccess(user);
        // The two flags are checked separately, so a listener can get both extra calls after
        // onSuccess.
        if (response.auditionInvalid) {
            listener.onAuditionInvalid();
        }
        if (response.otherDevice) {
            listener.onLoginOnOtherDevice();
        }
    }
}
