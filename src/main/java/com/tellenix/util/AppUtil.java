/*
 * Gives code without its own Context access to the application context through
 * EverStarApplication.
 */
package com.tellenix.util;

import android.content.Context;

import com.tellenix.global.EverStarApplication;

public class AppUtil {

    /**
     * The application context; null before the application is created.
     */
    public static Context getContext() {
        return EverStarApplication.getContext();
    }
}
