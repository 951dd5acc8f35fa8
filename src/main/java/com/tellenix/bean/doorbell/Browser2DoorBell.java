/*
 * An immutable, serializable bundle of the title, the URL and an OrderDoorBell, passed along when
 * a web page is opened. OrderDoorBell is itself Serializable, so the whole object serializes.
 */
package com.tellenix.bean.doorbell;

import java.io.Serializable;

/**
 * 打开网页的参数：标题、地址和可购买的订单
 */
public class Browser2DoorBell implements Serializable {

    private final String title;
    private final String url;
    private final OrderDoorBell orderDoorBell;

    public Browser2DoorBell(String title, String url, OrderDoorBell orderDoorBell) {
        this.title = title;
        this.url = url;
        this.orderDoorBell = orderDoorBell;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public OrderDoorBell getOrderDoorBell() {
        return orderDoorBell;
    }
}
