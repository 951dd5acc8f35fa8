/*
 * Assembles Retrofit builders that all share Gson conversion and the single HTTP client from
 * DataRequester, differing only in base URL and in which RxJava call adapter is added.
 */
package com.tellenix.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.schedulers.Schedulers;

import com.tellenix.util.DataRequester;

public class RetrofitBuilders {

    public static Retrofit.Builder newRetrofitBuilder() {
        // Returns a fresh, unconfigured builder each time, so builders never share state between
        // services.
        return new Retrofit.Builder();
    }

    /*  基本的接口创建器 */
    public static Retrofit.Builder createRetrofitBuilder(String baseUrl) {
        Retrofit.Builder builder = newRetrofitBuilder();
        // Every service built from here reuses the client held by DataRequester, so whatever
        // configuration that client carries applies to all of them.
        builder.addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(DataRequester.getInstance().getClient());
        return builder;
    }


    public static Retrofit.Builder createDefaultRetrofitBuilder() {
        return createRetrofitBuilder(WebApi.BASE_URL);
    }

    public static Retrofit.Builder createCachedRetrofitBuilder(String baseUrl) {
        Retrofit.Builder builder = createRetrofitBuilder(baseUrl);
        // Observable calls subscribe on the RxJava io scheduler; this adapter is the only
        // difference from createNoCacheRetrofitBuilder, and no cache setting is touched.
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()));
        return builder;
    }

    public static Retrofit.Builder createNoCacheRetrofitBuilder(String baseUrl) {
        Retrofit.Builder builder = createRetrofitBuilder(baseUrl);
        // Without a scheduler, Observable calls run synchronously on whichever thread subscribes,
        // so callers must pick the thread themselves.
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        return builder;
    }


}
