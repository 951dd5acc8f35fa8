// Stand-in for the video-host SDK's HTTP utility (com.bokecc.sdk.mobile), which Maven Central does not serve.
// Only its log-level setting is kept; nothing in the app reads it.
package com.bokecc.sdk.mobile.util;

public class HttpUtil {

    public enum HttpLogLevel {
        GENERAL, DETAIL
    }

    public static HttpLogLevel LOG_LEVEL = HttpLogLevel.GENERAL;
}
