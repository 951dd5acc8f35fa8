/*
 * Drives Login2Activity and LoginTask against the in-process server, checking what the user sees
 * and who gets told. Before each test, the Record listener is registered with both EventBus and
 * UserInfo. Its told string then shows which notifications arrived and in what order, and each
 * test compares that whole string.
 */
package com.tellenix.sync;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.sytatia.escode.R;
import com.tellenix.callback.user.UserStateListener;
import com.tellenix.global.UserInfo;
import com.tellenix.logic.LoginTask;
import com.tellenix.logic.LoginTask.LoginState;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.activity.Login2Activity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    /**
     * Bus events carry a "bus:" prefix. That lets one string tell them apart from the
     * UserStateListener callbacks and also show their order.
     */
    public static class Record extends UserStateListener {
        String told = "";

        @Subscribe
        public void onState(LoginState state) {
            told += "bus:" + state + " ";
        }

        @Override
        public void onLogin(UserInfo userInfo) {
            told += "onLogin ";
        }

        @Override
        public void onLogout() {
            told += "onLogout ";
        }
    }

    private final Record record = new Record();

    @Before
    public void listen() {
        // TestApp empties the default EventBus and the UserInfo singleton before every test, so
        // only this test's listener is registered here.
        EventBus.getDefault().register(record);
        UserInfo.getInstance().addListener(record);
    }

    private Activity loginWith(String phone, String password) {
        // setup() brings the activity up to resumed, so its views exist before the fields are
        // filled in.
        Activity activity = Robolectric.buildActivity(Login2Activity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // The click only starts the login. Each test then waits for the outcome with waitFor.
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginStoresTheUserPostsLoginAndTellsListeners() throws Exception {
        final Activity activity = loginWith("13800000000", "123456");
        // The activity finishing is the sign that the successful answer has been handled.
        waitFor(activity::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The expected order means UserInfo's listeners are told before the Login state is posted
        // on the bus.
        assertEquals("onLogin bus:Login ", record.told);
        // Clearing the static instance forces getInstance to build a new UserInfo. The checks
        // below therefore read what was stored, not the object that did the login.
        Field instance = UserInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserInfo restarted = UserInfo.getInstance();
        assertTrue(restarted.hasLogin());
        assertEquals("13800000000 123456 张同学", restarted.getPhoneNum() + " " + restarted.getPassword() + " " + restarted.getNickName());
    }

    @Test
    public void wrongPasswordSaysSoAndStaysLoggedOut() throws Exception {
        final Activity activity = loginWith("13800000000", "000000");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfo.getInstance().hasLogin());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        // Empty means neither channel heard anything from the failed attempt.
        assertEquals("", record.told);
    }

    @Test
    public void logoutPostsLogoutAndForgetsTheLogin() {
        UserInfo.getInstance().setPhoneNum("13700000004");
        UserInfo.getInstance().login();
        // Cleared after login() so that only the logout's notifications are compared below.
        record.told = "";
        Activity activity = Robolectric.buildActivity(Login2Activity.class).setup().get();
        View logout = activity.findViewById(R.id.btn_logout);
        // The button shows while a user is logged in, which is why login() runs before the
        // activity is built.
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ShadowLooper.idleMainLooper(); // Butterknife re-enables clicks via the looper
        assertEquals("onLogout bus:Logout ", record.told);
        assertFalse(UserInfo.getInstance().hasLogin());
        assertEquals(View.GONE, logout.getVisibility());
    }

    @Test
    public void trialAndOtherDeviceLoginsReachTheirCallbacks() throws Exception {
        final StringBuilder calls = new StringBuilder();
        LoginTask.LoginTaskListener listener = new LoginTask.LoginTaskListener() {
            @Override
            public void onAuditionInvalid() {
                calls.append("trial ");
            }

            @Override
            public void onLoginOnOtherDevice() {
                calls.append("other ");
            }
        };
        // Logs the account in from a different device id first, so the server records that device
        // as the last one. The callbacks from this first login are awaited and then discarded.
        new LoginTask(context, new LoginTask.LoginRequest("13900000000", "654321", "login-test-device"), listener).execute();
        waitFor(() -> calls.length() > 0);
        calls.setLength(0);
        // The same account now logs in from this device's id, which differs from the last one the
        // server recorded. Both callbacks are expected, trial first.
        new LoginTask(context, new LoginTask.LoginRequest("13900000000", "654321", SyncServiceTest.device(context)), listener).execute();
        // "trial " alone is six characters, so a longer string means the second callback has run
        // too.
        waitFor(() -> calls.length() > 6);
        assertEquals("trial other ", calls.toString());
    }
}
