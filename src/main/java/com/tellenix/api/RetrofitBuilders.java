package com.tellenix.api;

import b.m;

import com.tellenix.util.DataRequester;

public class RetrofitBuilders {

    public static m.a_2 newRetrofitBuilder() {
        return new m.a_2();
    }

    /*  基本的接口创建器 */
    public static m.a_2 createRetrofitBuilder(String baseUrl) {
        m.a_2 builder = newRetrofitBuilder();
        builder.a(b.b.a.a_2.a())
                .a(baseUrl)
                .a(DataRequester.getInstance().getClient());
        return builder;
    }


    public static m.a_2 createDefaultRetrofitBuilder() {
        return createRetrofitBuilder(WebApi.BASE_URL);
    }

    public static m.a_2 createCachedRetrofitBuilder(String baseUrl) {
        m.a_2 builder = createRetrofitBuilder(baseUrl);
        builder.a(b.a.a.e.a(c.i.c_2.e()));
        return builder;
    }

    public static m.a_2 createNoCacheRetrofitBuilder(String baseUrl) {
        m.a_2 builder = createRetrofitBuilder(baseUrl);
        builder.a(b.a.a.e.a());
        return builder;
    }


}
