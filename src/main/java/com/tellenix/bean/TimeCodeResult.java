/*
 * Holds a status code and a server-time string, each read through a getter.
 */
package com.tellenix.bean;

/**
 * 上传播放记录的结果：状态码与服务器时间
 */
public class TimeCodeResult extends God {

    private int code;
    private String time;

    public int getCode() {
        return code;
    }

    public String getTime() {
        return time;
    }
}
