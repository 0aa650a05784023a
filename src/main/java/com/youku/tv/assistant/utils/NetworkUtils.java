package com.youku.tv.assistant.utils;

import android.net.Uri;

import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.NetworkUtil2;

import java.util.Map;

/**
 * Network helpers that work on the application context, so callers need none.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return NetworkUtil2.isConnected(AppContext2.getInstance());
    }

    public static void showToast(int resId) {
        ToastUtils.showShort(AppContext2.getInstance(), resId);
    }

    public static void showToast(String text) {
        ToastUtils.showShort(AppContext2.getInstance(), text);
    }

    /** part as a whole percentage of total, e.g. 98 of 100 -> 98; 0 when total is 0. */
    public static int percent(int part, int total) {
        return total <= 0 ? 0 : (int) (part * 100L / total);
    }

    /** Appends the parameters, URL-encoded, as the query of base. */
    public static String buildUrl(String base, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(base).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
