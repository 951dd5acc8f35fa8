/*
 * Holds the course service's base URL, which is the web host plus the trailing slash that Retrofit
 * base URLs need.
 */
package com.tellenix.api;

/**
 * 课程服务：基础地址与Retrofit接口
 */
public class CourseApi {

    public static final String BASE_URL = ApiUrls.WWW_HOST + "/";

    /**
     * The course endpoints (none are called through Retrofit yet).
     */
    public interface Service {
    }
}
