/*
 * Holds app-wide identity values in static fields, filled from the package manager by
 * loadPackageInfo and read when request parameters and the user agent are built.
 */
package com.youku.tv.assistant.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

public class AppInfo2 {

    public static String versionName = "";
    public static int versionCode = 0;
    public static String userAgent = "";

    public static String guid = "";

    /**
     * The result is cached after the first call, so loadPackageInfo must run first. For example,
     * version 2.1 on Android 4.4 with model X1 gives "YATA;2.1;Android;4.4;X1".
     */
    public static String getUserAgent() {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("YATA").append(";")
                .append(versionName).append(";")
                .append("Android;")
                .append(Build.VERSION.RELEASE).append(";")
                .append(Build.MODEL);
        userAgent = buffer.toString();

        return userAgent;
    }

    public static void loadPackageInfo(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            AppInfo2.versionCode = packageInfo.versionCode;
            AppInfo2.versionName = packageInfo.versionName;


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
