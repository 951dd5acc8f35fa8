/*
 * Lazily creates one shared holder whose AppProduct is built once from AppConfig.productKey, so
 * every caller gets the same product instance.
 */
package com.tellenix.global;

import android.content.Context;

import com.sytatia.escode.AppConfig;

/**
 * Knows the current product. It is built from AppConfig, so it works before the application
 * exists (the context may be null).
 */
public class AppProductManager {

    private static AppProductManager instance;

    private final AppProduct appProduct = new AppProduct(AppConfig.productKey);

    private AppProductManager() {
    }

    /**
     * The context is never read, so passing null, as EverStarApplication does from a static
     * initialiser, is allowed.
     */
    public static synchronized AppProductManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppProductManager();
        }
        return instance;
    }

    public AppProduct getAppProduct() {
        return appProduct;
    }
}
