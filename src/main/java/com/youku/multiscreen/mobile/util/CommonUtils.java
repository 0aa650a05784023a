/*
 * Static helpers shared by the mobile client: a reused toast, view visibility setters that
 * tolerate null, Wi-Fi and mobile connection checks through the system services, a Bundle string
 * reader with a fallback, and pattern constants for dates, email and Chinese characters. No
 * instance can be created. The cached Toast is the state the methods share.
 */
package com.youku.multiscreen.mobile.util;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.youku.multiscreen.mobile.R;

public final class CommonUtils {

    private static final String TAG = "CommonUtils";

    private CommonUtils() {
    }

    private static Typeface mRobotoLight;

    /**
     * Both showTextToast overloads reuse this one toast, so a new message replaces the text of the
     * one on screen instead of queueing another. It is created with the context of the first call.
     */
    private static Toast mToast;

    public static String getPackageName(Context context) {
        String packageName = context.getApplicationInfo().packageName;
        Log.d(TAG, "packageName = " + packageName);
        return packageName;
    }

    public static void showTextToast(Context context, int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    public static void showTextToast(Context context, int resId, int gravity, int xOffSet, int yOffSet) {
        if (mToast == null) {
            mToast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        } else {
            mToast.setText(resId);
        }
        // The shared toast is placed at the bottom with the given offsets. That placement stays on
        // the toast, so later calls to the shorter overload show it there too.
        mToast.setGravity(Gravity.BOTTOM, xOffSet, yOffSet);
        mToast.show();
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * A null array is skipped, and setViewVisibility skips each null element.
     */
    public static void setViewsVisibility(View[] views, int visibility) {
        if (views != null) {
            for (int i = 0; i < views.length; i++) {
                setViewVisibility(views[i], visibility);
            }
        }
    }

    /**
     * Falls back to the mts_label_unconnected_to_wifi string when the connection info is null or
     * the SSID is empty, so callers always get text to display.
     */
    public static String getCurrentWiFiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String defaultWifiTitle = context.getString(R.string.mts_label_unconnected_to_wifi);
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            if (TextUtils.isEmpty(ssid)) {
                ssid = defaultWifiTitle;
            }
            return ssid;
        }

        return defaultWifiTitle;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result from getNetworkInfo counts as not connected.
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    /**
     * 检测移动网络是否已连接
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return networkInfo != null ? networkInfo.isConnected() : false;
    }

    /**
     * Empty values count as missing: a null bundle, an absent key, or a key mapped to an empty
     * string all return the default.
     */
    public static String getString(Bundle bundle, String key, String defaultValue) {
        String ret = defaultValue;
        if (bundle != null) {
            ret = bundle.getString(key);
            ret = TextUtils.isEmpty(ret) ? defaultValue : ret;
        }
        return ret;
    }

    /**
     * Date and time patterns in SimpleDateFormat syntax. Example: PATTERN_HH_MM formats half past
     * nine in the evening as 21:30.
     */
    public static final String PATTERN_DATE_AND_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_DATE_AND_TIME_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_DATE_DAY = "yyyy-MM-dd";
    public static final String PATTERN_FULL_WEEKDAY = "EEEE";
    public static final String PATTERN_SHORT_WEEKDAY = "E";
    public static final String PATTERN_WEEKDAY_DATE = "E yyyy-MM-dd";
    public static final String PATTERN_TIME_WEEKDAY_DATE = "HH:mm E MM/dd/yyyy";
    public static final String PATTERN_TIME_AND_DATE = "HH:mm MM/dd/yyyy";
    public static final String PATTERN_DATE_AND_WEEKDAY = "yyyy-MM-dd EEEE";
    public static final String PATTERN_HH_MM = "HH:mm";
    public static final String PATTERN_DATE_AND_TIME_FOR_FILENAME = "yyyyMMdd_HHmmss";
    /**
     * "a" gives the AM/PM marker, "MMM" gives a short month name, and "M" gives the month number
     * without padding.
     */
    public static final String PATTERN_AM_PM = "a";
    public static final String PATTERN_SHORT_MONTH = "MMM";
    public static final String PATTERN_NUMBER_MONTH = "M";
    public static final String PATTERN_DD = "dd";
    /**
     * Matches word characters optionally joined by -, + or ., then an @, then a domain of word
     * parts joined by - or . with at least one dot before the last part.
     */
    public static final String PATTERN_EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    /**
     * Matches a single character in the CJK Unified Ideographs range U+4E00 to U+9FA5. Longer text
     * needs a quantifier or a check per character.
     */
    public static final String PATTERN_CHINESE = "[\u4e00-\u9fa5]";
    
}
