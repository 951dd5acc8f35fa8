/*
 * The course map is the only source page listed here.
 */
package com.tellenix.enumerate;

/**
 * 打开做题页的来源页面
 */
public enum PageSet {
    CourseMap
}
