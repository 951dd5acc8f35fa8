/*
 * A serializable mailing address for an order: the recipient's name and phone, the combined region
 * text, the street, and the province, city and area held separately. All fields start null. The
 * first four setters return nothing, while setProvince, setCity and setArea return this, so only
 * the region parts can be chained. Nothing here keeps mailAddressCountry in step with the three
 * region fields, so a caller that changes one must also update the other.
 */
package com.tellenix.bean.doorbell;

import java.io.Serializable;

/**
 * 订单的邮寄地址
 */
public class OrderMailFgtDoorBell implements Serializable {

    private String mailUserName;
    private String mailPhoneNum;
    /** 省市区合在一起的文字 */
    private String mailAddressCountry;
    private String mailAddressStreet;
    private String province;
    private String city;
    private String area;

    public String getMailUserName() {
        return mailUserName;
    }

    public void setMailUserName(String mailUserName) {
        this.mailUserName = mailUserName;
    }

    public String getMailPhoneNum() {
        return mailPhoneNum;
    }

    public void setMailPhoneNum(String mailPhoneNum) {
        this.mailPhoneNum = mailPhoneNum;
    }

    public String getMailAddressCountry() {
        return mailAddressCountry;
    }

    public void setMailAddressCountry(String mailAddressCountry) {
        this.mailAddressCountry = mailAddressCountry;
    }

    public String getMailAddressStreet() {
        return mailAddressStreet;
    }

    public void setMailAddressStreet(String mailAddressStreet) {
        this.mailAddressStreet = mailAddressStreet;
    }

    public String getProvince() {
        return province;
    }

    public OrderMailFgtDoorBell setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public OrderMailFgtDoorBell setCity(String city) {
        this.city = city;
        return this;
    }

    public String getArea() {
        return area;
    }

    public OrderMailFgtDoorBell setArea(String area) {
        this.area = area;
        return this;
    }
}
