/*
 * Names the two kinds of product that can be ordered: a book or a video course.
 */
package com.tellenix.enumerate;

/**
 * 订单商品的种类
 */
public enum OrderType {
    Book, VideoCourse
}
