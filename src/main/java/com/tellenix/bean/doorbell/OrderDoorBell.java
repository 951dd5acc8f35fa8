/*
 * A serializable description of an order: the product kind, its price id, name and price, and
 * whether it is a video course or includes practice material. The constructor fixes all of these.
 * Only fromVideo can change later, and it defaults to false.
 */
package com.tellenix.bean.doorbell;

import com.tellenix.enumerate.OrderType;

import java.io.Serializable;

/**
 * 下单的内容
 */
public class OrderDoorBell implements Serializable {

    private final OrderType orderType;
    private final String priceId;
    private final String name;
    private final double price;
    /** 是否视频课程 */
    private final boolean videoCourse;
    /** 是否含习题或书 */
    private final boolean hasPractice;
    /** 是否从视频页发起 */
    private boolean fromVideo;

    public OrderDoorBell(OrderType orderType, String priceId, String name, double price,
                         boolean videoCourse, boolean hasPractice) {
        this.orderType = orderType;
        this.priceId = priceId;
        this.name = name;
        this.price = price;
        this.videoCourse = videoCourse;
        this.hasPractice = hasPractice;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public String getPriceId() {
        return priceId;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public boolean isVideoCourse() {
        return videoCourse;
    }

    public boolean isHasPractice() {
        return hasPractice;
    }

    public boolean isFromVideo() {
        return fromVideo;
    }

    /**
     * Returns this so the call can follow the constructor directly, as in new
     * OrderDoorBell(...).setFromVideo(true).
     */
    public OrderDoorBell setFromVideo(boolean fromVideo) {
        this.fromVideo = fromVideo;
        return this;
    }
}
