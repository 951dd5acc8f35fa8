/*
 * Covers what the main screen does around the login state of the UserInfo singleton. The user
 * helper fills phone, username, password and device and marks that singleton logged in, so a test
 * starts logged in without the login screen. The tests check the silent re-login dialogs that lead
 * to the login screen, and the topic history that login fills and logout clears. They also check
 * the service actions started at launch and on a play-record event, and the community SDK calls
 * that follow profile changes and logout. The open, action and title helpers come from
 * MainScreenTest.
 */
package com.tellenix.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.tellenix.bean.eventbusmsg.VideoPlayInfoMessage;
import com.tellenix.global.EverStarApplication;
import com.tellenix.global.UserInfo;
import com.tellenix.logic.LoginTask;
import com.tellenix.logic.LoginTask.LoginRequest;
import com.tellenix.mvp.presenter.activity.Main2Activity;
import com.tellenix.service.EverStarService.ServiceAction;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.activity.Login2Activity;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static com.tellenix.main.MainScreenTest.action;
import static com.tellenix.main.MainScreenTest.open;
import static com.tellenix.main.MainScreenTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainLoginTest extends AppTest {

    /**
     * The username is set to the phone number, and the shared instance is returned, so later
     * setters in a test act on the global user.
     */
    private static UserInfo user(String phone, String password, String device) {
        UserInfo user = UserInfo.getInstance();
        user.setPhoneNum(phone);
        user.setUsername(phone);
        user.setPassword(password);
        user.setTmDevice(device);
        user.login();
        return user;
    }

    /** Silent re-login at start: expired trial and other-device dialogs; "重新登录" opens the login screen. */
    @Test
    public void reloginDialogsOpenLogin() throws Exception {
        // phone, password, device of its last login, dialog title
        String[][] cases = {{"13900000000", "654321", "this-phone", "试听账号已过期"},
                {"13800000000", "123456", "other-phone", "登录提醒"}};
        for (String[] c : cases) {
            // Each case first logs in from the device in its third column, then sets the local
            // user to this-phone; only the second case differs in device. The fourth column is the
            // dialog title the start-up check must show.
            LoginTask.requestLogin(new LoginRequest(c[0], c[1], c[2]));
            user(c[0], c[1], "this-phone");
            Main2Activity main = open().get();
            // The title helper returns null while no dialog is showing, so this keeps polling
            // until the silent re-login has raised its dialog.
            waitFor(() -> c[3].equals(title(ShadowDialog.getLatestDialog())));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the posted click handling so the started login activity is recorded before it
            // is read.
            ShadowLooper.idleMainLooper();
            assertEquals(Login2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Login fetches the topic history, Logout clears it and the avatar; a play-record change starts the upload. */
    @Test
    public void loginStateAndPlayRecordEvents() throws Exception {
        final UserInfo user = user("13800000000", "123456", "this-phone");
        final SharedPreferences history = context.getSharedPreferences("TopicRoleHistory", Context.MODE_PRIVATE);
        Main2Activity main = open().get();
        // The TopicRecords key appears once the login-time fetch has finished; logout must then
        // remove it and set the avatar to an empty string.
        waitFor(() -> history.contains("TopicRecords"));
        user.setImg("http://img.example/me.png");
        LoginTask.logout();
        waitFor(() -> !history.contains("TopicRecords") && "".equals(user.getImg()));

        // The first service start from the screen carries AppStart; posting a VideoPlayInfoMessage
        // on the default EventBus must start the service again with UploadVideoPlayInfo.
        assertEquals(ServiceAction.AppStart, action(main));
        EventBus.getDefault().post(new VideoPlayInfoMessage());
        ShadowLooper.idleMainLooper();
        assertEquals(ServiceAction.UploadVideoPlayInfo, action(main));
    }

    /** The community account follows the user: login as phone/nickname with the avatar rules, logout on logout. */
    @Test
    public void communityAccountFollowsUser() {
        // The screen is opened before the SDK is swapped and the call list is created, so the log
        // below holds only calls caused by the user changes that follow.
        open().recreate();
        final List<String> calls = new ArrayList<>();
        final CommunitySDK sdk = EverStarApplication.communitySdk;
        // Wraps the application's CommunitySDK in a dynamic proxy that forwards every call to the
        // real SDK. It logs each call as the method name plus the id and name of any CommUser
        // argument and the value of any String argument.
        EverStarApplication.communitySdk = (CommunitySDK) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CommunitySDK.class}, (proxy, m, args) -> {
                    String call = m.getName();
                    for (Object a : args) {
                        call += a instanceof CommUser ? " " + ((CommUser) a).id + " " + ((CommUser) a).name
                                : a instanceof String ? " " + a : "";
                    }
                    calls.add(call);
                    return m.invoke(sdk, args);
                });
        // Sequence of changes: phone with an empty avatar, then a nickname, an avatar URL, an
        // empty avatar again, then logout and a new avatar. Each notifyUserInfoChanged lets the
        // listener react to the current state.
        UserInfo user = UserInfo.getInstance();
        user.setPhoneNum("13700000001");
        user.setImg("");
        user.notifyUserInfoChanged();
        user.setNickName("小明");
        user.notifyUserInfoChanged();
        user.setImg("http://img.example/1.png");
        user.notifyUserInfoChanged();
        user.setImg("");
        user.notifyUserInfoChanged();
        user.logout();
        user.setImg("http://img.example/2.png");
        user.notifyUserInfoChanged();
        // The expected pattern has four logins as phone and nickname. A default portrait numbered
        // 1 to 3 follows the first login and the set URL follows the second. Only a logout follows
        // the third, and the new URL follows the last.
        String login = "loginToUmengServerBySelfAccount 13700000001 小明";
        String all = String.join("|", calls);
        assertTrue(all, all.matches(login + "\\|updateUserProtrait http://www.avatars.example/user/default[123].png\\|"
                + login + "\\|updateUserProtrait http://img.example/1.png\\|" + login + "\\|logout\\|"
                + login + "\\|updateUserProtrait http://img.example/2.png"));
    }
}
