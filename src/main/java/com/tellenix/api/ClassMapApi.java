package com.tellenix.api;

import b.b_2;
import b.c.f;
import b.c.k;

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
    @f(a = "MapCLass12.json")
    @k(a = "Cache-Control:no-store")
    b_2<ClassMapBean> getClassMapJson();

}
