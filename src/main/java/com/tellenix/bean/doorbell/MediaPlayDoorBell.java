/*
 * A serializable set of options for opening the course video page: local or streamed play,
 * autoplay, and the price, price id, product name and phone-purchase flag of what is on sale.
 * Every setter returns this, so a caller builds the object in one chain, such as new
 * MediaPlayDoorBell().setAutoPlay(true).setPriceId(id). Fields that are never set keep the Java
 * defaults: false, null and 0.
 */
package com.tellenix.bean.doorbell;

import java.io.Serializable;

/**
 * 打开课程视频页的参数
 */
public class MediaPlayDoorBell implements Serializable {

    private boolean localPlay;
    private boolean autoPlay;
    private String priceId;
    private double price;
    private String produceName;
    private boolean couldBuyOnPhone;

    public boolean isLocalPlay() {
        return localPlay;
    }

    public MediaPlayDoorBell setLocalPlay(boolean localPlay) {
        this.localPlay = localPlay;
        return this;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public MediaPlayDoorBell setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public String getPriceId() {
        return priceId;
    }

    public MediaPlayDoorBell setPriceId(String priceId) {
        this.priceId = priceId;
        return this;
    }

    public double getPrice() {
        return price;
    }

    public MediaPlayDoorBell setPrice(double price) {
        this.price = price;
        return this;
    }

    public String getProduceName() {
        return produceName;
    }

    public MediaPlayDoorBell setProduceName(String produceName) {
        this.produceName = produceName;
        return this;
    }

    public boolean isCouldBuyOnPhone() {
        return couldBuyOnPhone;
    }

    public MediaPlayDoorBell setCouldBuyOnPhone(boolean couldBuyOnPhone) {
        this.couldBuyOnPhone = couldBuyOnPhone;
        return this;
    }
}
