/*
 * Binds one physical book order row: cover, name, status, receiver details, a styled total, and a
 * collapsible logistics section. bindData fills the views and then calls bindLogistics; both read
 * the item held by the base class. When the route toggle is tapped, the view updates itself and
 * reports the tap through routeListener with the stored position, and callers can push a state
 * back through setPositionExpanded. Tapping the waybill number copies it to the clipboard, and
 * tapping the detail area opens a dialog of route traces when any exist.
 */
package com.tellenix.ui.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.tellenix.bean.EbusinessOrderHandleBean;
import com.tellenix.bean.StuffOrderBean;
import com.tellenix.enumerate.OrderRouteStatus;
import com.tellenix.global.EverStarApplication;
import com.tellenix.ui.dialog.RouteMessageListDialog;
import com.tellenix.ui.listener.OnItemActionListener;
import com.tellenix.util.CollectionUtils;
import com.tellenix.util.ToastUtil;
import com.sytatia.escode.R;

public class BookOrderParentViewHolder extends BaseItemViewHolder<StuffOrderBean.BookOrderBean> {

    private boolean routeExpanded;
    /**
     * Passed back to routeListener so the caller can tell which row was toggled; it is set only
     * through setPositionExpanded and defaults to 0.
     */
    private int position;
    @Bind(R.id.iv_image)
    ImageView mIvImage;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_status_desc)
    TextView mTvStatusDesc;
    @Bind(R.id.tv_receive_detail)
    TextView mTvReceiveDetail;
    @Bind(R.id.tv_price)
    TextView mTvPrice;
    @Bind(R.id.view_line)
    View mViewLine;
    @Bind(R.id.ctv_rounter)
    CheckedTextView mCtvRounter;
    @Bind(R.id.view_line2)
    View mViewLine2;
    @Bind(R.id.tv_logistics_status)
    TextView mTvLogisticsStatus;
    @Bind(R.id.tv_logistics_name)
    TextView mTvLogisticsName;
    @Bind(R.id.tv_logistics_number)
    TextView mTvLogisticsNumber;
    @Bind(R.id.ll_router_detail)
    LinearLayout mLlRouterDetail;
    private OnItemActionListener<StuffOrderBean.BookOrderBean> routeListener;

    public BookOrderParentViewHolder(final ViewGroup viewGroup) {
        super(viewGroup);
        ButterKnife.bind(this, getItemView());
        // The root ignores taps, so only the child views wired through @OnClick respond.
        getItemView().setClickable(false);
    }

    /**
     * onClick calls this listener directly when the toggle is tapped, so it has to be set before
     * the toggle can be used.
     */
    public BookOrderParentViewHolder setRouteListener(OnItemActionListener<StuffOrderBean.BookOrderBean> routeListener) {
        this.routeListener = routeListener;
        return this;
    }

    /**
     * Stores the flag only; unlike setPositionExpanded, it does not update the views.
     */
    public BookOrderParentViewHolder setRouteExpanded(boolean routeExpanded) {
        this.routeExpanded = routeExpanded;
        return this;
    }

    /**
     * Records the row and applies the expanded or collapsed look at once.
     */
    public void setPositionExpanded(int position, boolean routeExpanded) {
        this.position = position;
        this.routeExpanded = routeExpanded;
        updateRouteView(routeExpanded);
    }

    @Override
    public void bindData(final StuffOrderBean.BookOrderBean data) {
        // hasRouteTraces reads item rather than data. The toggle is shown and clickable only when
        // there is a waybill number and at least one trace.
        mCtvRounter.setVisibility(hasRouteTraces() ? View.VISIBLE : View.GONE);
        mCtvRounter.setClickable(hasRouteTraces());

        Picasso.with(mIvImage.getContext())
                .load(data.getExchangeImg())
                .placeholder(R.drawable.errloading_class)
                .error(R.drawable.errloading_class)
                .into(mIvImage);
        mTvTitle.setText(data.getExchangeName());
        final OrderRouteStatus orderRouteStatus = data.getOrderRouteStatus();
        // bindLogistics may replace this text with the finished status, so it must run after this
        // line.
        mTvStatusDesc.setText(orderRouteStatus.getDesc(context.getResources()));

        // An empty or null payment or address is replaced by a placeholder before both are
        // formatted into the two-argument string resource.
        String payment = data.getPayment();
        if (TextUtils.isEmpty(payment)) {
            payment = "未知";
        }
        String paymentAddr = data.getPaymentAddr();
        if (TextUtils.isEmpty(paymentAddr)) {
            paymentAddr = "未知";
        }

        mTvReceiveDetail.setText(mTvReceiveDetail.getResources().getString(R.string.orderReceivieDetail,
                payment,
                paymentAddr));

        final int textColorSub = context.getResources().getColor(R.color.textColorBlack);
        // The total is built from three spans: a 12dp label in the dark colour, the price at 15dp
        // in red, and a 12dp freight note in the dark colour, which together read "合计:￥" + money +
        // "(含运费)".
        final SpannableStringBuilder totalText = new SpannableStringBuilder();

        final SpannableString totalLabel = new SpannableString("合计:");
        totalLabel.setSpan(new AbsoluteSizeSpan(12, true), 0, totalLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalLabel.setSpan(new ForegroundColorSpan(textColorSub), 0, totalLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalText.append(totalLabel);

        final SpannableString priceText = new SpannableString("￥" + data.getMoney());
        priceText.setSpan(new AbsoluteSizeSpan(15, true), 0, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setSpan(new ForegroundColorSpan(Color.RED), 0, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalText.append(priceText);
        final SpannableString freightNote = new SpannableString("(含运费)");
        freightNote.setSpan(new AbsoluteSizeSpan(12, true), 0, freightNote.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        freightNote.setSpan(new ForegroundColorSpan(textColorSub), 0, freightNote.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalText.append(freightNote);

        mTvPrice.setText(totalText);
        // Called last because it can overwrite the status description set above.
        bindLogistics();
    }

    private void bindLogistics() {
        String info;
        // There are three cases. With no handle bean, a fixed "not found" text is shown. A
        // non-empty reason is shown as it is. Otherwise the state description is shown, and a
        // successful receipt also switches the status line to Finished.
        final EbusinessOrderHandleBean ebusinessOrderHandleBean = item.getEbusinessOrderHandleBean();
        if (ebusinessOrderHandleBean != null) {
            String stateDesc = ebusinessOrderHandleBean.getStateDesc();
            info = ebusinessOrderHandleBean.getReason();
            if (TextUtils.isEmpty(info)) {
                info = stateDesc;
                if (ebusinessOrderHandleBean.hasReceiveSuccess()) {
                    mTvStatusDesc.setText(OrderRouteStatus.Finished.getDesc(context.getResources()));
                }
            }
        } else {
            info = "未查询到物流信息";
        }
        // The prefix stays plain and only the status text is coloured blue.
        SpannableStringBuilder statusText = SpannableStringBuilder.valueOf("物流状态：");
        final SpannableString infoText = new SpannableString(info);
        infoText.setSpan(new ForegroundColorSpan(getItemView().getResources().getColor(R.color.textColorBlue)), 0, infoText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        statusText.append(infoText);
        mTvLogisticsStatus.setText(statusText);
        mTvLogisticsName.setText("承运来源：" + item.getLogisticName());
        mTvLogisticsNumber.setText("运单编号：" + item.getLogisticNo());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_stuff_order;
    }

    @OnClick({R.id.ctv_rounter, R.id.tv_logistics_number, R.id.ll_router_detail})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.ctv_rounter://展开收起
                // The direction comes from the toggle's selected state, not from routeExpanded.
                // The listener then gets action code 0 and the stored position.
                updateRouteView(!mCtvRounter.isSelected());
                routeListener.onItemAction(item, position, 0);
                break;
            case R.id.tv_logistics_number:
                String logisticNo = item.getLogisticNo();
                // An empty waybill number copies nothing and shows no toast.
                if (!TextUtils.isEmpty(logisticNo)) {
                    final ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, logisticNo);
                    clipboard.setPrimaryClip(clip);
                    ToastUtil.show("单号已经复制到剪切板", Toast.LENGTH_SHORT);
                }

                break;
            case R.id.ll_router_detail:
                showRouteDialog(view);
                break;
        }
    }

    /**
     * Does nothing without traces. The dialog is shown on the application's top activity, which
     * must be an AppCompatActivity for the cast to succeed.
     */
    private void showRouteDialog(View view) {
        if (hasRouteTraces()) {
            RouteMessageListDialog routeMessageListDialog = RouteMessageListDialog.newInstance(item.getEbusinessOrderHandleBean());
            AppCompatActivity activity = (AppCompatActivity) EverStarApplication.getInstance().getTopActivity(null);
            routeMessageListDialog.show(activity.getSupportFragmentManager(), "RouteMessageListDialog");
        }
    }

    /**
     * The selected state sets the toggle's look and also decides which way the next tap goes.
     */
    private void updateRouteView(boolean expanded) {
        if (expanded) {
            mCtvRounter.setSelected(true);
            mLlRouterDetail.setVisibility(View.VISIBLE);
            mCtvRounter.setText("物流信息");
        } else {
            mCtvRounter.setSelected(false);
            mLlRouterDetail.setVisibility(View.GONE);
            mCtvRounter.setText("查看物流");
        }
    }

    /**
     * True only when there is a waybill number and the handle bean holds a non-empty trace list.
     */
    private boolean hasRouteTraces() {
        if (TextUtils.isEmpty(item.getLogisticNo())) {
            return false;
        }
        final EbusinessOrderHandleBean ebusinessOrderHandleBean = item.getEbusinessOrderHandleBean();
        if (ebusinessOrderHandleBean != null && !CollectionUtils.isEmpty(ebusinessOrderHandleBean.getTraces())) {
            return true;
        }
        return false;
    }
}
