/*
 * Checks the orders tab under Robolectric, end to end. A login task runs until the shared UserInfo
 * reports a login, then the main activity is built and the first card of the tab list at index 3
 * is read. The test asserts that card's texts, its logistics toggle, the tap that copies the
 * waybill number and the route dialog in turn. A second login then switches accounts, and the
 * order list is loaded straight through ListBean to show it follows the new user. The second test
 * binds a bare view holder to hand-written JSON rows and checks the logistics status rules case by
 * case.
 */
package com.tellenix.order;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.sytatia.escode.R;
import com.tellenix.bean.StuffOrderBean;
import com.tellenix.global.UserInfo;
import com.tellenix.logic.LoginTask;
import com.tellenix.mvp.model.ListBean;
import com.tellenix.mvp.presenter.activity.Main2Activity;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.viewholder.BookOrderParentViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The my-orders tab of the main screen for a logged-in user: order cards with their logistics. */
public class MyOrdersTabTest extends AppTest {

    @Test
    public void orderCardsShowLogisticsToggleCopyAndRoute() throws Exception {
        // The listener does nothing the test relies on; completion is detected by polling UserInfo
        // on the next line.
        new LoginTask(context, new LoginTask.LoginRequest("13800000000", "123456", "orders-test-device"),
                new LoginTask.LoginTaskListener()).execute();
        waitFor(() -> UserInfo.getInstance().hasLogin());
        // The activity is built only after the login, so the orders tab loads this account's
        // orders.
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // BooksTabTest.tab is reused to fetch the RecyclerView of tab index 3, the fourth tab.
        RecyclerView list = BooksTabTest.tab(main, 3);
        // Only the first laid-out child is examined; every assertion on this card describes that
        // one order.
        View card = list.getChildAt(0);
        assertEquals("人力资源管理师四级教材 已签收", text(card, R.id.tv_title) + " " + text(card, R.id.tv_status_desc));
        assertEquals("收货人：张同学 13800000000\n收货地址：北京市 海淀区 学院路1号", text(card, R.id.tv_receive_detail));
        assertEquals("合计:￥58.0(含运费)", text(card, R.id.tv_price));
        assertEquals("物流状态：已签收", text(card, R.id.tv_logistics_status));
        assertEquals("承运来源：顺丰速运 运单编号：SF1000000001", text(card, R.id.tv_logistics_name) + " "
                + text(card, R.id.tv_logistics_number));
        assertEquals(R.drawable.errloading_class, BooksTabTest.image(card));

        View toggle = card.findViewById(R.id.ctv_rounter), detail = card.findViewById(R.id.ll_router_detail);
        // Both visibilities are compared as one string so that a failure reports the pair: toggle
        // shown, route detail collapsed.
        assertEquals(View.VISIBLE + " " + View.GONE, toggle.getVisibility() + " " + detail.getVisibility());
        click(toggle);
        assertEquals("物流信息 " + View.VISIBLE, text(card, R.id.ctv_rounter) + " " + detail.getVisibility());
        click(toggle);
        assertEquals("查看物流 " + View.GONE, text(card, R.id.ctv_rounter) + " " + detail.getVisibility());
        // Each tap flips the detail between VISIBLE and GONE and swaps the toggle label; this
        // third tap leaves it open for the detail click below.
        click(toggle);

        // Tapping the waybill number copies it to the system clipboard and confirms with a toast.
        click(card.findViewById(R.id.tv_logistics_number));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SF1000000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("单号已经复制到剪切板", ShadowToast.getTextOfLatestToast());

        // Tapping the open detail shows an AlertDialog with one list item per trace, each joining
        // its time and description with a newline.
        click(detail);
        AlertDialog route = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(route.isShowing() && route.getListView().getAdapter().getCount() == 2);
        assertEquals("2024-03-02 09:10:00\n北京分拨中心已发出", route.getListView().getAdapter().getItem(0));

        // hasLogin is already true from the first login, so completion of this one is detected by
        // the changed phone number instead.
        new LoginTask(context, new LoginTask.LoginRequest("13900000000", "654321", "orders-test-device"),
                new LoginTask.LoginTaskListener()).execute();
        waitFor(() -> "13900000000".equals(UserInfo.getInstance().getPhoneNum()));
        // Loads the order list without the UI, for whoever is logged in now; the new account has
        // exactly one order, whose payment text is asserted.
        List<Object> other = new ListBean(ListBean.ORDERS).load();
        assertEquals("1 试听学员 13900000000", other.size() + " " + ((StuffOrderBean.BookOrderBean) other.get(0)).getPayment());
    }

    /** Reason over state, only a signed-for state marks the order received, no handle bean, no number, no receiver. */
    @Test
    public void logisticsRules() {
        // Gson's lenient parsing accepts the single quotes. Each row varies one input: a reason
        // beside a state, a state alone, an empty logisticNo, status 0 with no traces, and no
        // handle bean at all.
        String[] rows = {
                "{'status':1,'logisticNo':'A1','ebusinessOrderHandleBean':{'state':'3','reason':'单号有误','traces':[{}]}}",
                "{'status':1,'logisticNo':'A2','ebusinessOrderHandleBean':{'state':'2','traces':[{}]}}",
                "{'status':1,'logisticNo':'','ebusinessOrderHandleBean':{'state':'2','traces':[{}]}}",
                "{'status':0,'logisticNo':'A4','ebusinessOrderHandleBean':{'state':'1','traces':[]}}",
                "{'status':7,'logisticNo':'A5'}"};
        // Each entry is status text, logistics text and toggle visibility, where 0 is View.VISIBLE
        // and 8 is View.GONE. For example, the third row has a state but an empty number, so its
        // toggle is hidden.
        String[] expected = {
                "已发货 物流状态：单号有误 0", "已发货 物流状态：在途中 0", "已发货 物流状态：在途中 8",
                "待发货 物流状态：已揽收 8", "待发货 物流状态：未查询到物流信息 8"};
        // One holder on a bare FrameLayout serves every row, so each bind has to overwrite all
        // views set by the previous one.
        BookOrderParentViewHolder holder = new BookOrderParentViewHolder(new FrameLayout(context));
        View card = holder.getItemView();
        for (int i = 0; i < rows.length; i++) {
            holder.bind(new Gson().fromJson(rows[i], StuffOrderBean.BookOrderBean.class));
            assertEquals(expected[i], text(card, R.id.tv_status_desc) + " " + text(card, R.id.tv_logistics_status)
                    + " " + card.findViewById(R.id.ctv_rounter).getVisibility());
        }
        // No row carries receiver fields, so after the last bind both the receiver and the address
        // fall back to the unknown text.
        assertEquals("收货人：未知\n收货地址：未知", text(card, R.id.tv_receive_detail));
    }
}
