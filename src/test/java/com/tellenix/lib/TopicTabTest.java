/*
 * Logs in through the login screen and checks that the topic-records list on a fresh main screen
 * shows that user's two records. Each row shows the title on one line and the score and time on
 * the next. A second login through LoginTask then switches the account. A new main screen must
 * list only that account's single record, so the list follows the current user and does not keep
 * the first account's rows.
 */
package com.tellenix.lib;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytatia.escode.R;
import com.tellenix.global.UserInfo;
import com.tellenix.logic.LoginTask;
import com.tellenix.mvp.presenter.activity.Main2Activity;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.activity.Login2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Tab 0 of the main screen lists the logged-in user's test records (MainScreenTest forwards a result to it). */
public class TopicTabTest extends AppTest {

    @Test
    public void tabZeroListsTheUsersTestRecords() throws Exception {
        final Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login runs asynchronously, so the main screen is built only after the login screen
        // finishes, and the records are requested for the logged-in user.
        waitFor(login::isFinishing);
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.lv_topic_records);
        waitFor(() -> list.getCount() == 2);
        // Row 0 is read through the adapter's view and row 1 through the item itself; both use the
        // form title, newline, score/total, four spaces, time.
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("人力资源规划基础 章节测试\n16/20    2024-03-01 10:00:00", row.getText().toString());
        assertEquals("员工招聘 章节测试\n9/20    2024-03-08 19:30:00", list.getItemAtPosition(1));

        new LoginTask(context, new LoginTask.LoginRequest("13900000000", "654321", "topic-test-device"),
                new LoginTask.LoginTaskListener()).execute();
        // The phone number in the UserInfo singleton changing is the sign that the second login
        // has replaced the first account.
        waitFor(() -> "13900000000".equals(UserInfo.getInstance().getPhoneNum()));
        final ListView other = (ListView) Robolectric.buildActivity(Main2Activity.class).setup().get()
                .findViewById(R.id.lv_topic_records);
        waitFor(() -> other.getCount() == 1);
        assertEquals("人力资源规划基础 章节测试\n12/20    2024-04-02 09:00:00", other.getItemAtPosition(0));
    }
}
