/*
 * Loads one tab's rows by the type fixed at construction. The course map comes from the cloud API,
 * books from a page fetched network-first, and orders from the API only when a user is logged in.
 * load() builds and returns a new list and never touches items.
 */
package com.tellenix.mvp.model;

import android.util.Pair;

import com.google.gson.Gson;
import com.tellenix.api.ApiUrls;
import com.tellenix.api.ServiceFactory;
import com.tellenix.bean.ClassMapBean;
import com.tellenix.bean.StuffOrderBean;
import com.tellenix.bean.VideoHomePageBean;
import com.tellenix.global.EverStarApplication;
import com.tellenix.global.UserInfo;
import com.tellenix.util.DataRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one list tab. The adapter keeps getItems() by reference, so new rows are copied into it.
 * Rows: course map = Pair(ChapterBean, MapVideoDetail); books = Pair(BooksBean, image base path);
 * orders = BookOrderBean.
 */
public class ListBean {

    /**
     * load() handles any type other than CLASS_MAP and BOOKS as ORDERS.
     */
    public static final int CLASS_MAP = 1;
    public static final int BOOKS = 2;
    public static final int ORDERS = 3;

    private final int type;
    private final List<Object> items = new ArrayList<>();

    public ListBean(int type) {
        this.type = type;
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * Fetches the rows from the server. Blocking: call it off the UI thread.
     */
    public List<Object> load() throws Exception {
        List<Object> rows = new ArrayList<>();
        String productType = EverStarApplication.productInfo.getProductType();
        if (type == CLASS_MAP) {
            // Each chapter becomes its own row paired with its parent detail, so a detail with
            // three chapters gives three rows; null lists are skipped.
            ClassMapBean map = ServiceFactory.getCloudApi().getClassMapJson().execute().body();
            if (map != null && map.getVideos() != null) {
                for (ClassMapBean.MapVideoDetail detail : map.getVideos()) {
                    if (detail.getChapters() != null) {
                        for (ClassMapBean.MapVideoDetail.ChapterBean chapter : detail.getChapters()) {
                            rows.add(new Pair<>(chapter, detail));
                        }
                    }
                }
            }
        } else if (type == BOOKS) {
            // Example: productType "abc" fetches WWW_HOST + "/xtk/home/abc.do"; null json makes
            // Gson return null, so no rows.
            String json = DataRequester.getInstance().request(DataRequester.CachePolicy.NetFirst,
                    ApiUrls.WWW_HOST + "/xtk/home/" + productType + ".do");
            VideoHomePageBean home = new Gson().fromJson(json, VideoHomePageBean.class);
            if (home != null && home.getBooks() != null) {
                for (VideoHomePageBean.BooksBean book : home.getBooks()) {
                    // Every book is paired with the same base path, so each row can build its
                    // image address on its own.
                    rows.add(new Pair<>(book, home.getBasepath()));
                }
            }
        } else if (UserInfo.getInstance().hasLogin()) {
            // With nobody logged in, orders stay empty and no request is made;
            // toBlocking().first() waits for the first emitted value.
            StuffOrderBean orders = ServiceFactory.getApi()
                    .getStuffOrders(productType, UserInfo.getInstance().getPhoneNum()).toBlocking().first();
            if (orders != null && orders.getList() != null) {
                rows.addAll(orders.getList());
            }
        }
        return rows;
    }
}
