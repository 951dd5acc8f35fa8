/*
 * Returns the version code taken from AppConfig.
 */
package com.tellenix.util;

import com.sytatia.escode.AppConfig;

public class VersionUtil {

    public static int getVersionCode() {
        return AppConfig.versionCode;
    }
}
