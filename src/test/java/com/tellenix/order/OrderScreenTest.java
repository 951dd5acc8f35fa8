/*
 * Drives the order screen and the mailing-address form it launches. openOrder starts OrderActivity
 * through its static helper with a book order, takes the Intent the application recorded, and
 * builds the activity from that Intent. The first test returns a saved address as an activity
 * result, sets Checkout to answer unpaid, taps pay, and catches the OrderMessage the screen posts
 * on EventBus. The other tests open the form prefilled from an OrderMailFgtDoorBell, then check
 * the region wheel, the returned result, every validation message and backing out.
 */
package com.tellenix.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytatia.escode.R;
import com.tellenix.bean.doorbell.OrderDoorBell;
import com.tellenix.bean.doorbell.OrderMailFgtDoorBell;
import com.tellenix.bean.eventbusmsg.OrderMessage;
import com.tellenix.enumerate.OrderType;
import com.tellenix.mvp.presenter.activity.OrderActivity;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.activity.InputMailAddressActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import billing.Checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order screen (mailing address, billing stand-in answering unpaid) and the mailing-address form it opens. */
public class OrderScreenTest extends AppTest {

    /**
     * Holds the last OrderMessage delivered to onOrder; it stays null until the test registers on
     * EventBus.
     */
    private OrderMessage posted;

    static OrderActivity openOrder() {
        // Price id 301 is what the posted message's produce id is later compared against.
        OrderActivity.start(RuntimeEnvironment.getApplication(), new OrderDoorBell(OrderType.Book, "301", "四级教材", 58.0, false, true));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Clears any other queued Intents, so a later getNextStartedActivity, as in open, sees
        // only activities started after this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(OrderActivity.class, start).setup().get();
    }

    @Subscribe
    public void onOrder(OrderMessage message) {
        posted = message;
    }

    @Test
    public void bookOrderTakesMailAddressAndPaymentStaysUnpaid() {
        // Makes Checkout answer unpaid, which produces both the unpaid text and the Failed status
        // asserted at the end.
        Checkout.setPaid(false);
        OrderActivity order = openOrder();
        View root = order.getWindow().getDecorView();
        assertEquals("四级教材 ￥58.0", text(root, R.id.tv_order_name) + " " + text(root, R.id.tv_order_price));

        // The address line launches the form for a result rather than with a plain start.
        click(order.findViewById(R.id.tv_order_address));
        ShadowActivity.IntentForResult ask = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(InputMailAddressActivity.class.getName(), ask.intent.getComponent().getClassName());
        // Simulates the form coming back: RESULT_ADDRESS_SAVED with the bean under DATA1, the same
        // key the form itself uses when it finishes.
        shadowOf(order).receiveResult(ask.intent, InputMailAddressActivity.RESULT_ADDRESS_SAVED,
                new Intent().putExtra("DATA1", bell("张同学", "13800000000", "北京市 北京市 海淀区", "学院路1号")));
        // Name and phone go on the first line; region and street are joined on the second.
        assertEquals("张同学 13800000000\n北京市 北京市 海淀区 学院路1号", text(root, R.id.tv_order_address));

        // Registering only now means posted can hold nothing but the message from the pay tap.
        EventBus.getDefault().register(this);
        click(order.findViewById(R.id.btn_pay));
        assertEquals(order.getString(R.string.order_unpaid), text(root, R.id.tv_pay_result));
        // An unpaid answer yields a Failed message carrying the order's price id, 301.
        assertEquals(OrderMessage.Status.Failed + " 301", posted.getStatus() + " " + posted.getProduceId());
    }

    /**
     * Builds the address bean that the order screen and the form exchange; the region goes into
     * the country field.
     */
    private static OrderMailFgtDoorBell bell(String name, String phone, String region, String street) {
        OrderMailFgtDoorBell bell = new OrderMailFgtDoorBell();
        bell.setMailUserName(name);
        bell.setMailPhoneNum(phone);
        bell.setMailAddressCountry(region);
        bell.setMailAddressStreet(street);
        return bell;
    }

    private static InputMailAddressActivity open(String name, String phone, String street) {
        // The region is left null, so the form has to take its region from the wheel.
        InputMailAddressActivity.start(openOrder(), bell(name, phone, null, street));
        return Robolectric.buildActivity(InputMailAddressActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    private static PopupWindow popup() {
        // Robolectric's record of the latest PopupWindow shown, which is null until one has been
        // shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void formFilledFromBellTakesRegionFromWheelAndReturnsAddress() throws Exception {
        InputMailAddressActivity form = open("张同学", "13800000000", "学院路1号院");
        View root = form.getWindow().getDecorView();
        assertEquals("张同学 13800000000 学院路1号院", text(root, R.id.et_name) + " " + text(root, R.id.et_number)
                + " " + text(root, R.id.et_address_street));

        final View region = form.findViewById(R.id.et_address_country);
        waitFor(() -> { // the region file loads in the background; until then a tap does nothing
            region.performClick();
            return popup() != null && popup().isShowing();
        });
        // Child 1 holds the pickers, and its third NumberPicker sets the last part of the region;
        // child 0 is the control that confirms.
        ViewGroup wheel = (ViewGroup) popup().getContentView();
        ((NumberPicker) ((ViewGroup) wheel.getChildAt(1)).getChildAt(2)).setValue(3);
        // Confirming writes the three wheel parts, joined by spaces, into the region field.
        wheel.getChildAt(0).performClick();
        assertEquals("北京市 北京市 海淀区", text(root, R.id.et_address_country));

        click(form.findViewById(R.id.btn_submit));
        // A submit that passes every check finishes the form with RESULT_ADDRESS_SAVED.
        assertTrue(form.isFinishing());
        assertEquals(InputMailAddressActivity.RESULT_ADDRESS_SAVED, shadowOf(form).getResultCode());
        // The returned bean also reports getArea as the last part of the region, here the same
        // district shown in the field.
        OrderMailFgtDoorBell back = (OrderMailFgtDoorBell) shadowOf(form).getResultIntent().getSerializableExtra("DATA1");
        assertEquals("张同学 13800000000 北京市 北京市 海淀区 学院路1号院 海淀区", back.getMailUserName() + " "
                + back.getMailPhoneNum() + " " + back.getMailAddressCountry() + " " + back.getMailAddressStreet()
                + " " + back.getArea());
    }

    /** Each check in turn with its message; then the toolbar's back closes the form without a result. */
    @Test
    public void submitChecksNamePhoneRegionAndStreet() {
        // A one-character name and a ten-digit phone are both invalid, yet only the name error
        // shows, so the name is checked first.
        InputMailAddressActivity form = open("张", "1380000000", "学院路1号院");
        assertEquals(form.getString(R.string.nameError), submit(form));
        ((EditText) form.findViewById(R.id.et_name)).setText("张三");
        // Once the name is fixed, the still-short phone gives the next message.
        assertEquals(form.getString(R.string.phoneError), submit(form));
        ((EditText) form.findViewById(R.id.et_number)).setText("13800000000");
        ((TextView) form.findViewById(R.id.et_address_country)).setText("北京 北");
        // The region check rejects this value; the next value passes it, because the failure that
        // follows comes from the street.
        assertEquals(form.getString(R.string.addressError), submit(form));
        ((TextView) form.findViewById(R.id.et_address_country)).setText("北京 北京");
        ((EditText) form.findViewById(R.id.et_address_street)).setText("学院路1");
        // The too-short street gives the same addressError text, so these two cases are told apart
        // only by which input changed.
        assertEquals(form.getString(R.string.addressError), submit(form));
        // A failed check never finishes the form.
        assertFalse(form.isFinishing());

        // The navigation button has no id to look it up by, so every ImageButton child of the
        // toolbar is clicked.
        Toolbar toolbar = (Toolbar) form.findViewById(R.id.toolbar_input_mail);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(form.isFinishing());
        // Backing out sets no result, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
    }

    /** Submits and answers the text of the snackbar it shows, then lets that snackbar go. */
    private static String submit(InputMailAddressActivity form) {
        click(form.findViewById(R.id.btn_submit));
        ViewGroup content = (ViewGroup) form.findViewById(android.R.id.content);
        // The snackbar is added as the last child of the content frame, which is where its text is
        // read.
        String shown = text(content.getChildAt(content.getChildCount() - 1), android.support.design.R.id.snackbar_text);
        // Ten seconds of main-looper time outlasts the snackbar, so the next call reads its own
        // snackbar as the last child.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        return shown;
    }
}
