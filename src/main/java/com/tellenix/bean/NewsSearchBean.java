/*
 * Holds only the status code of a news search response.
 */
package com.tellenix.bean;

/**
 * 资讯搜索结果
 */
public class NewsSearchBean extends God {

    private int code;

    public int getCode() {
        return code;
    }
}
