/*
 * Shows one order from its doorbell, opens the address screen for the mailing address and pays on
 * tap. The result of Checkout.pay is shown on the page and posted with the price id; the page
 * stays open afterwards.
 */
package com.tellenix.mvp.presenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.greenrobot.eventbus.EventBus;

import billing.Checkout;

import com.tellenix.bean.doorbell.OrderDoorBell;
import com.tellenix.bean.doorbell.OrderMailFgtDoorBell;
import com.tellenix.bean.eventbusmsg.OrderMessage;
import com.tellenix.enumerate.OrderType;
import com.tellenix.ui.activity.InputMailAddressActivity;
import com.tellenix.ui.activity.base.BaseActivity;
import com.sytatia.escode.R;

/**
 * 下单页：商品和价格；图书订单要填写邮寄地址；支付结果以 OrderMessage 发出。
 */
public class OrderActivity extends BaseActivity {

    @Bind(R.id.tv_order_name)
    TextView tvOrderName;
    @Bind(R.id.tv_order_price)
    TextView tvOrderPrice;
    @Bind(R.id.tv_order_address)
    TextView tvOrderAddress;
    @Bind(R.id.tv_pay_result)
    TextView tvPayResult;

    private OrderDoorBell doorBell;
    /**
     * Starts empty and is handed to the address screen; it is replaced by the one that screen
     * sends back.
     */
    private OrderMailFgtDoorBell mailBell = new OrderMailFgtDoorBell();

    public static void start(Context context, OrderDoorBell doorBell) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra(OrderDoorBell.class.getSimpleName(), doorBell);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        ButterKnife.bind(this);
        setTitle(R.string.order_title);
        // start() stores the doorbell under its class's simple name, and the same key is read back
        // here.
        doorBell = (OrderDoorBell) getIntent().getSerializableExtra(OrderDoorBell.class.getSimpleName());
        tvOrderName.setText(doorBell.getName());
        tvOrderPrice.setText("￥" + doorBell.getPrice());
        // Only a book is mailed.
        tvOrderAddress.setVisibility(doorBell.getOrderType() == OrderType.Book ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.tv_order_address, R.id.btn_pay})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_order_address:
                InputMailAddressActivity.start(this, mailBell);
                break;
            case R.id.btn_pay:
                // Checkout.pay is called on the UI thread, and its boolean alone decides both the
                // text and the status posted.
                boolean paid = Checkout.pay(doorBell.getPriceId(), doorBell.getPrice());
                tvPayResult.setText(paid ? R.string.order_paid : R.string.order_unpaid);
                // The post happens whether or not payment succeeded, so subscribers must check the
                // status.
                EventBus.getDefault().post(new OrderMessage(doorBell.getPriceId(),
                        paid ? OrderMessage.Status.Success : OrderMessage.Status.Failed));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is compared; the address arrives under the DATA1 key, replaces
        // mailBell and is shown as name and phone on one line, country and street on the next.
        if (resultCode == InputMailAddressActivity.RESULT_ADDRESS_SAVED) {
            mailBell = (OrderMailFgtDoorBell) data.getSerializableExtra("DATA1");
            tvOrderAddress.setText(mailBell.getMailUserName() + " " + mailBell.getMailPhoneNum() + "\n"
                    + mailBell.getMailAddressCountry() + " " + mailBell.getMailAddressStreet());
        }
    }
}
