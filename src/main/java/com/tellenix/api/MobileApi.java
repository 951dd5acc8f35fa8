package com.tellenix.api;

/**
 * Retrofit service on ApiUrls.MOBILE_HOST (/mobileUser/*.do). It is built without a call
 * adapter, so its methods must return retrofit2.Call.
 */
public interface MobileApi {
}
