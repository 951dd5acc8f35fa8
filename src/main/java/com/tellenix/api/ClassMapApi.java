/*
 * Retrofit endpoint that fetches the course map JSON from the file host, sending a no-store cache
 * header.
 */
package com.tellenix.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

import com.tellenix.bean.ClassMapBean;

/**
 * <p>
 * Description: 目录json
 */
public interface ClassMapApi {

    String CLOUD_BASE_URL = "http://files.learnhub.example/";

    /**
     * 获取课程目录
     */
    @GET("MapCLass12.json")
    @Headers("Cache-Control:no-store")
    Call<ClassMapBean> getClassMapJson();

}
