/*
 * Static helpers that ask ConnectivityManager, and TelephonyManager for roaming, about the
 * device's network. Each method looks up the system service from the given Context on every call,
 * so no state is kept between calls; the fields are only constants, a log tag and a content URI.
 * The methods return booleans, except getNetworkType, which maps Wi-Fi or mobile connectivity to
 * the NETWORK_* codes.
 */
package com.oblelio.mediaplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkUtils {
    /**
     * Return codes of getNetworkType.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    private static String TAG = "NetWorkHelper";
    public static Uri APN_URI = Uri.parse("content://telephony/carriers");

    /**
     * Looks only at the active network; isAvailable means a connection is possible, not that it is
     * established, which is what isAnyNetworkConnected checks.
     */
    public static boolean isNetworkAvailable(Context context) {
        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is logged and treated as no network instead of throwing.
        if (connectivity == null) {
            LogUtils.error(TAG, "couldn't get connectivity manager");
            Log.d(TAG, "network is not available");
            return false;
        } else {
            //获取网络连接管理的对象
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
            return false;
        }
    }

    /**
     * Scans every network the manager knows, not just the active one, and returns true at the
     * first in the CONNECTED state; CONNECTING does not count, and a null manager or null array
     * gives false.
     */
    public static boolean isAnyNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Roaming is reported only when the active network is mobile; on Wi-Fi, with no active network
     * or without a ConnectivityManager the result is false even if the radio is roaming.
     */
    public static boolean isMobileDataRoaming(Context context) {
        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            LogUtils.debug(TAG, "couldn't get connectivity manager");
        } else {
            //获取网络连接管理的对象
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A missing TelephonyManager falls through to the not-roaming result.
                if (telephonyManager != null && telephonyManager.isNetworkRoaming()) {
                    Log.d(TAG, "network is roaming");
                    return true;
                }
                Log.d(TAG, "network is not roaming");

            } else {
                Log.d(TAG, "not using mobile network");
            }

        }
        return false;
    }

    /**
     * 判断移动网络是否已连接或正在连接
     *
     * @param cxt
     * @return
     */
    public static boolean isMobileConnected(Context cxt) {
        ConnectivityManager connectivityManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Here connecting also counts as connected, and a null NetworkInfo for the type gives
        // false.
        return netInfo == null ? false : netInfo.isConnectedOrConnecting();
    }

    /**
     * 判断WiFi是否已连接或正在连接
     *
     * @param cxt
     * @return
     */
    public static boolean isWifiConnected(Context cxt) {
        ConnectivityManager connectivityManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return netInfo == null ? false : netInfo.isConnectedOrConnecting();
    }

	/**
	 * Wi-Fi takes priority: Wi-Fi CONNECTED or CONNECTING returns NETWORK_WIFI without checking
	 * mobile, otherwise mobile in either state gives NETWORK_MOBILE. For example, Wi-Fi CONNECTING
	 * with mobile CONNECTED returns 1 (NETWORK_WIFI).
	 */
	public static int getNetworkType(Context context) {
		int netType = NETWORK_NONE;
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo leaves the state null, which matches neither comparison, so that type
		// counts as not connected.
		NetworkInfo.State network = wifiInfo == null ? null : wifiInfo.getState();
		if (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING) {
			netType = NETWORK_WIFI;
		} else {
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			network = mobileInfo == null ? null : mobileInfo.getState();
			if (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING) {
				netType = NETWORK_MOBILE;
			}
		}
		return netType;
	}
}
