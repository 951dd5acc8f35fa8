/*
 * Holds one product key, which requests send to the server; isDefaultAppProduct compares it with
 * the key the app was built with in AppConfig.
 */
package com.tellenix.global;

import com.sytatia.escode.AppConfig;

/**
 * 当前的产品（考试科目）
 */
public class AppProduct {

    private final String productType;

    public AppProduct(String productType) {
        this.productType = productType;
    }

    /**
     * 产品key，用在接口地址里
     */
    public String getProductType() {
        return productType;
    }

    /**
     * 是否是本应用构建时的默认产品
     */
    public boolean isDefaultAppProduct() {
        return AppConfig.productKey.equals(productType);
    }
}
