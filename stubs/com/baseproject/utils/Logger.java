// Stands in for the maker's base library (com.baseproject.utils): logging to logcat.
package com.baseproject.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
