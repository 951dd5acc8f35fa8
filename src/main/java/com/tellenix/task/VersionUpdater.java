/*
 * Fetches the version XML network-first and pulls the first versionCode element out with a regex.
 * It compares that code with the installed one and shows a toast only when the remote code is
 * larger.
 */
package com.tellenix.task;

import android.widget.Toast;

import com.tellenix.api.ApiUrls;
import com.tellenix.global.EverStarApplication;
import com.tellenix.util.DataRequester;
import com.tellenix.util.ToastUtil;
import com.tellenix.util.VersionUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the product's version file and tells the user when it names a newer version code.
 * Blocking; runs on a worker thread (the toast is shown on the main thread).
 */
public class VersionUpdater {

    /**
     * Allows spaces around the digits, e.g. "<versionCode> 42 </versionCode>" captures 42.
     */
    private static final Pattern VERSION_CODE = Pattern.compile("<versionCode>\\s*(\\d+)\\s*</versionCode>");

    public void checkUpdate() {
        String xml = DataRequester.getInstance().request(DataRequester.CachePolicy.NetFirst,
                ApiUrls.getVersionXmlUrl(EverStarApplication.productInfo.getProductType()));
        // No response means no toast.
        if (xml == null) {
            return;
        }
        Matcher matcher = VERSION_CODE.matcher(xml);
        // With no match, find is false and parseInt never runs. An equal or lower code shows
        // nothing.
        if (matcher.find() && Integer.parseInt(matcher.group(1)) > VersionUtil.getVersionCode()) {
            ToastUtil.show("发现新版本，请到应用市场更新", Toast.LENGTH_LONG);
        }
    }
}
