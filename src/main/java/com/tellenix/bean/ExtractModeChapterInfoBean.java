/*
 * Holds a status code and the id of an extracted mock test.
 */
package com.tellenix.bean;

/**
 * 真题模考信息
 */
public class ExtractModeChapterInfoBean extends God {

    private int code;
    private String testId;

    public int getCode() {
        return code;
    }

    public String getTestId() {
        return testId;
    }
}
