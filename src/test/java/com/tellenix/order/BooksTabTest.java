/*
 * Opens the books tab of the main screen and follows one book from its card to its web page and
 * that page's buy button. It then checks the price rules on a single card holder. tab selects a
 * pager page, takes its fragment's RecyclerView and waits until three cards are loaded and more
 * than one is laid out. image reads the resource id of a card's picture. A card tap starts
 * Browser2Activity on a URL built from the product type and book id 301. Its buy button starts
 * OrderActivity with a book OrderDoorBell.
 */
package com.tellenix.order;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sytatia.escode.R;
import com.tellenix.bean.VideoHomePageBean;
import com.tellenix.bean.doorbell.OrderDoorBell;
import com.tellenix.enumerate.OrderType;
import com.tellenix.global.EverStarApplication;
import com.tellenix.mvp.presenter.activity.Main2Activity;
import com.tellenix.mvp.presenter.activity.OrderActivity;
import com.tellenix.testing.AppTest;
import com.tellenix.ui.activity.Browser2Activity;
import com.tellenix.ui.viewholder.BookVideoFgtViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The books tab of the main screen, the book page a card opens and that page's buy button. */
public class BooksTabTest extends AppTest {

    /**
     * errloading_class here shows the card fell back to the error placeholder picture.
     */
    static int image(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId();
    }

    static RecyclerView tab(Main2Activity main, int index) throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
        pager.setCurrentItem(index);
        final RecyclerView list = (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        // Waits for exactly three items, so this helper fits only a tab that loads three cards.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 1);
        return list;
    }

    @Test
    public void bookCardsOpenBookPageWhoseBuyButtonOpensOrder() throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        RecyclerView list = tab(main, 2);
        View first = list.getChildAt(0);
        Spanned title = (Spanned) ((TextView) first.findViewById(R.id.tv_title)).getText();
        assertEquals("人力资源管理师四级教材（第三版）", title.toString());
        // The grey span starts right after the book name, so only the bracketed edition suffix is
        // grey.
        ForegroundColorSpan grey = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(main.getResources().getColor(R.color.textColorGray), grey.getForegroundColor());
        assertEquals("人力资源管理师四级教材".length(), title.getSpanStart(grey));
        assertEquals("1260人已购买 ￥58.0", text(first, R.id.tv_howmuchpeople_learn) + " " + text(first, R.id.tv_current_price));
        Spanned origin = (Spanned) ((TextView) first.findViewById(R.id.tv_origin_price)).getText();
        assertEquals("￥73.0", origin.toString());
        // The original price carries exactly one StrikethroughSpan over its text.
        assertEquals(1, origin.getSpans(0, origin.length(), StrikethroughSpan.class).length);
        assertEquals(R.drawable.errloading_class, image(first));
        assertEquals("￥45.0", text(list.getChildAt(1), R.id.tv_origin_price));
        // The third card's current price is hidden, as the rules test shows for a zero price.
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.tv_current_price).getVisibility());

        click(first);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Browser2Activity.class.getName(), page.getComponent().getClassName());
        String url = "http://www.learnhub.example/books/" + EverStarApplication.productInfo.getProductType() + "/301/index.html";
        Browser2Activity browser = Robolectric.buildActivity(Browser2Activity.class, page).setup().get();
        assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(browser.findViewById(R.id.btn_buy));
        Intent order = shadowOf(browser).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        OrderDoorBell item = (OrderDoorBell) order.getSerializableExtra(OrderDoorBell.class.getSimpleName());
        // The order carries type Book, the book id 301 as price id, and the card's current price
        // 58.0.
        assertEquals(OrderType.Book + " 301 58.0", item.getOrderType() + " " + item.getPriceId() + " " + item.getPrice());
    }

    /** One card holder rebound as a list reuses it: zero price hidden then shown again, discount 0 reads 80, rounding. */
    @Test
    public void priceAndDiscountRules() {
        // One holder is rebound three times to mimic list reuse, so a view hidden by one binding
        // must be shown again by the next.
        BookVideoFgtViewHolder holder = BookVideoFgtViewHolder.create(new FrameLayout(context));
        View card = holder.getItemView(), price = card.findViewById(R.id.tv_current_price);
        // A zero price hides the current price but still shows an original price of ￥0.0.
        bind(holder, "{'price':0,'discount':50}");
        assertEquals(View.INVISIBLE, price.getVisibility());
        assertEquals("￥0.0", text(card, R.id.tv_origin_price));
        // The original price is the price divided by discount/100, rounded to a whole unit: 50 ÷
        // 0.8 = 62.5, shown as ￥63.0.
        bind(holder, "{'price':50,'discount':80}");
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals("￥50.0 ￥63.0", text(card, R.id.tv_current_price) + " " + text(card, R.id.tv_origin_price));
        // Discount 0 is treated as 80: 9.9 ÷ 0.8 = 12.375, shown as ￥12.0.
        bind(holder, "{'price':9.9,'discount':0}");
        assertEquals("￥12.0", text(card, R.id.tv_origin_price));
    }

    private static void bind(BookVideoFgtViewHolder holder, String json) {
        // Splices a name field into the given JSON by dropping its opening brace, so every card
        // has a title; the fixed URL string is passed to setData with it.
        holder.setData(new Gson().fromJson("{'name':'书'," + json.substring(1), VideoHomePageBean.BooksBean.class), "http://x/");
        holder.bindData();
    }
}
