/*
 * Binds one book card on a video home page: cover image, title with an optional gray memo, buyer
 * count, current price, and a struck-through original price derived from the discount. setData
 * must come before bindData, and a null book leaves every view untouched. Tapping the card opens
 * the book's page in the in-app browser together with an order request for that book.
 */
package com.tellenix.ui.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.tellenix.bean.VideoHomePageBean;
import com.tellenix.bean.doorbell.Browser2DoorBell;
import com.tellenix.bean.doorbell.OrderDoorBell;
import com.tellenix.enumerate.OrderType;
import com.tellenix.global.EverStarApplication;
import com.tellenix.api.ApiUrls;
import com.tellenix.ui.activity.Browser2Activity;
import com.tellenix.util.StringUtils;
import com.sytatia.escode.R;

/**
 * 图书、视频精品课见面
 */
public class BookVideoFgtViewHolder extends BaseViewHolder {

    private VideoHomePageBean.BooksBean book;
    private String imageBaseUrl;

    @Bind(R.id.rl_item_video_fgt)
    RelativeLayout rlItemVideoFgt;
    @Bind(R.id.iv_image)
    ImageView ivImage;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_howmuchpeople_learn)
    TextView tvHowmuchpeopleLearn;
    @Bind(R.id.tv_current_price)
    TextView tvCurrentPrice;
    @Bind(R.id.tv_origin_price)
    TextView tvOriginPrice;


    public static BookVideoFgtViewHolder create(ViewGroup viewGroup) {
        return new BookVideoFgtViewHolder(View.inflate(viewGroup.getContext(), R.layout.item_video_fgt_book, null));
    }

    public BookVideoFgtViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bindData() {
        if (book != null) {
            // The base URL and the picture path are joined with no separator added between them.
            final String image = imageBaseUrl + book.getAdpic();
            Picasso.with(ivImage.getContext()).load(image)
                    .placeholder(R.drawable.errloading_class)
                    .error(R.drawable.errloading_class).fit().into(ivImage);
            SpannableStringBuilder titleText = new SpannableStringBuilder().append(book.getName());
            String memo = book.getMemo();
            if (!TextUtils.isEmpty(memo)) {
                // The memo is wrapped in full-width parentheses, coloured gray and set at 13dp.
                SpannableString memoText = StringUtils.getColorSpannable("（" + memo + "）", tvTitle.getResources().getColor(R.color.textColorGray));
                memoText.setSpan(new AbsoluteSizeSpan(13, true), 0, memoText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText.append(memoText);
            }
            tvTitle.setText(titleText);
            tvHowmuchpeopleLearn.setText(book.getClickNum() + "人已购买");
            // A price of exactly 0 hides the current price; INVISIBLE keeps its space in the
            // layout.
            if (book.getPrice() != 0.0) {
                tvCurrentPrice.setText("￥" + book.getPrice());
                tvCurrentPrice.setVisibility(View.VISIBLE);
            } else {
                tvCurrentPrice.setVisibility(View.INVISIBLE);
            }
            // A discount of 0 is replaced by 80 and written back into the book, so later binds
            // read 80.
            book.setDiscount(book.getDiscount() == 0 ? 80 : book.getDiscount());
            // Original price is price divided by the discount fraction: 24 at 80 gives 24 / 0.8 =
            // 30.
            double originPrice = book.getPrice() / (book.getDiscount() * 1.0 / 100);
            // Math.round rounds to a whole unit before the result becomes a double: 25 at 80 gives
            // 31.25, which rounds to 31 and shows as ￥31.0.
            double roundedOriginPrice = Math.round(originPrice) * 10.0 / 10.0;
            Spannable originPriceText = new SpannableString("￥" + roundedOriginPrice);
            originPriceText.setSpan(new StrikethroughSpan(), 0, originPriceText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvOriginPrice.setText(originPriceText);
        }
    }

    public void setData(VideoHomePageBean.BooksBean book, String imageBaseUrl) {
        this.book = book;
        this.imageBaseUrl = imageBaseUrl;
    }

    @OnClick(R.id.rl_item_video_fgt)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_item_video_fgt:
                // The price id is the book id as a string, and the URL also depends on the product
                // type. The order request carries the book type, id, name and price.
                String priceId = "" + book.getId();
                String bookIndexUrl = ApiUrls.getBookIndexUrl(EverStarApplication.productInfo.getProductType(), priceId);
                OrderDoorBell orderDoorBell = new OrderDoorBell(OrderType.Book,
                        String.valueOf(book.getId()), book.getName(), book.getPrice(), false, true);
                Browser2DoorBell browser2DoorBell = new Browser2DoorBell(book.getName(), bookIndexUrl, orderDoorBell);
                // The book name doubles as the browser title.
                Browser2Activity.start(context, browser2DoorBell);
                break;
        }
    }
}
