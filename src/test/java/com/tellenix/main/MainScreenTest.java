/*
 * Exercises the main screen as a whole and provides helpers that other tests reuse. open builds
 * the screen with an explicit intent and drains the main looper. action reads the ServiceAction
 * extra of the next started service, day formats a date some days back, and title reads the
 * showing alert dialog's title. The tests cover the four tabs, selectTab, a result forwarded to
 * the records tab, and the start-up work on preferences, cache, push channel and unfinished
 * downloads. They also cover the double-back exit, the QQ prompt rules and the dialog chain when
 * the network is off.
 */
package com.tellenix.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.sytatia.escode.R;
import com.tellenix.enumerate.DownloadStatus;
import com.tellenix.global.EverStarApplication;
import com.tellenix.global.UserInfo;
import com.tellenix.mvp.presenter.activity.Main2Activity;
import com.tellenix.service.EverStarService.ServiceAction;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.activity.Login2Activity;
import com.tellenix.ui.dialog.QQJoinDialog;
import com.tellenix.util.PreferenceHelper;
import com.tellenix.util.constant.PrefKeys;
import com.tellenix.video.database.VideoDBManager;
import com.tellenix.video.model.VideoDownloadInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.lang.reflect.Field;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    static ActivityController<Main2Activity> open() {
        ActivityController<Main2Activity> c = Robolectric.buildActivity(Main2Activity.class,
                new Intent(EverStarApplication.getContext(), Main2Activity.class)).setup();
        // Drains tasks posted during setup, so the screen's start-up work has run by the time
        // callers inspect it.
        ShadowLooper.idleMainLooper();
        return c;
    }

    static ServiceAction action(Activity a) {
        // Robolectric removes each started service once it is read, so repeated calls return
        // successive service starts in order.
        return (ServiceAction) shadowOf(a).getNextStartedService().getSerializableExtra("ServiceAction");
    }

    static String day(int daysAgo) {
        // int times long gives a long, so large day counts do not overflow. The day is formatted
        // in the default time zone; day(0) is today and day(1) is yesterday.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS));
    }

    /** Tabs, selectTab, results to tab 0, and the startup work. */
    @Test
    public void mainScreenTabsResultsAndStartupWork() throws Exception {
        // Prepares what start-up must change: launch count 6, the data-update flag, a download
        // left in Downloading, and a file under the cache's play folder.
        PreferenceHelper.put("AppLaunchCount", 6);
        PreferenceHelper.put(PrefKeys.DATA_UPDATE_FLAG, true);
        VideoDownloadInfo download = new VideoDownloadInfo("v-unfinished", "unfinished");
        download.setDownloadStatus(DownloadStatus.Downloading);
        VideoDBManager.getInstance().insertDownloadInfo(download);
        final File leftover = new File(context.getCacheDir(), "play/old.mp4");
        leftover.getParentFile().mkdirs();
        leftover.createNewFile();

        final Main2Activity main = open().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_main);
        assertEquals(4, tabs.getTabCount());
        assertEquals("做题记录 课程地图 图书 我的订单", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        main.selectTab(2);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        assertTrue(tabs.getTabAt(2).isSelected());

        final ListView records = (ListView) main.findViewById(R.id.lv_topic_records);
        assertEquals("登录后可查看做题记录", ((TextView) main.findViewById(R.id.tv_topic_empty)).getText().toString());
        UserInfo.getInstance().setPhoneNum("13800000000");
        UserInfo.getInstance().login();
        Intent request = new Intent(main, Login2Activity.class);
        main.startActivityForResult(request, 7);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        // Before the forwarded RESULT_OK the empty view asks the user to log in; with the user
        // marked logged in, the result makes the records list fill with two rows.
        waitFor(() -> records.getCount() == 2);

        assertEquals(ServiceAction.AppStart, action(main));
        // Start-up raised the launch count from 6 to 7 and stored today as the last launch date.
        assertEquals(7, (int) PreferenceHelper.get("AppLaunchCount", 0));
        assertEquals(day(0), PreferenceHelper.get("LastLauncherData", ""));
        // The rest of start-up runs in the background. It clears the update flag, deletes the
        // leftover play file, stores a push ChannelId and moves the unfinished download to Paused.
        waitFor(() -> !PreferenceHelper.get(PrefKeys.DATA_UPDATE_FLAG, true) && !leftover.exists()
                && context.getSharedPreferences("Push", Context.MODE_PRIVATE).contains("ChannelId")
                && VideoDBManager.getInstance().getDownloadInfo("v-unfinished").getDownloadStatus() == DownloadStatus.Paused);
    }

    /** First back prompts; a second within 2 s finishes and exits; after 2 s it prompts again. */
    @Test
    public void doubleBackWithinTwoSecondsExits() throws Exception {
        Main2Activity main = open().get();
        back(main);
        ShadowLooper.idleMainLooper();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Field prompted = Main2Activity.class.getDeclaredField("lastBackPressTime");
        prompted.setAccessible(true);
        // Moving the recorded prompt time back 2.1 s, past the 2 s window, makes the next press
        // count as a first press that only prompts again. The third press is within the window and
        // finishes.
        prompted.setLong(main, prompted.getLong(main) - 2100); // the prompt was 2.1 s ago
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        // After the exit the application reports no top activity.
        assertNull(EverStarApplication.getInstance().getTopActivity(null));
    }

    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** QQ prompt: 4th launch or later, last launch another day within 5 days, under 2 shares, qq and key known. */
    @Test
    public void qqPromptRules() {
        // launches before this one, days since the last launch, shares, key; shown?
        Object[][] cases = {{3, 1, 1, "k", true}, {2, 1, 1, "k", false}, {3, 0, 1, "k", false},
                {3, 6, 1, "k", false}, {3, 1, 2, "k", false}, {3, 1, 0, "", false}};
        // Each case sets the launches before this one, the last launch date, the ShareCount_99
        // share count, a QQ number and the key. It then opens a new screen and looks for the
        // QQJoinDialog fragment by its class-name tag. The screen is destroyed so the next case
        // starts fresh. Only the first case, with 3 launches, yesterday, 1 share and key k, shows
        // the dialog. Each other case breaks one rule: 2 launches, same day, 6 days ago, 2 shares,
        // or an empty key.
        for (Object[] c : cases) {
            PreferenceHelper.put("AppLaunchCount", c[0]);
            PreferenceHelper.put("LastLauncherData", day((Integer) c[1]));
            context.getSharedPreferences("TopicRoleHistory", Context.MODE_PRIVATE).edit().putInt("ShareCount_99", (Integer) c[2]).commit();
            UserInfo.getInstance().setQq("123456789");
            UserInfo.getInstance().setKey((String) c[3]);
            ActivityController<Main2Activity> main = open();
            boolean shown = main.get().getSupportFragmentManager().findFragmentByTag(QQJoinDialog.class.getName()) != null;
            assertEquals(java.util.Arrays.toString(c), c[4], shown);
            main.pause().stop().destroy();
        }
    }

    /** No network: "数据错误" dialog, its button shows the startup notice. */
    @Test
    public void noNetworkShowsDataErrorThenNotice() throws Exception {
        network(false, false);
        open();
        // With the network off, start-up raises the 数据错误 dialog; its positive button must then
        // bring up the 公告 notice.
        waitFor(() -> "数据错误".equals(title(ShadowDialog.getLatestDialog())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("公告", title(ShadowDialog.getLatestDialog()));
    }

    static String title(Dialog d) {
        // Returns null when there is no dialog or the latest one is no longer showing, so waits on
        // a title only succeed once a new dialog is actually up.
        TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.alertTitle);
        return t == null ? null : t.getText().toString();
    }
}
