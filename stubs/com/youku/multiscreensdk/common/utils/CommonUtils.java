/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

public class CommonUtils {
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** The SSID without the quotes Android puts around it; "" when there is none. */
    public static String getCurrentWiFiSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null) {
            return "";
        }
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /** An empty or missing value gives the default. */
    public static String getString(Bundle bundle, String key, String defaultValue) {
        String value = bundle == null ? null : bundle.getString(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /** DIDL-Lite metadata of one video item; the extras travel as JSON in a desc element. */
    public static String getMetaData(String url, String title, String mime, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">")
                .append("<item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>").append(escape(title)).append("</dc:title>")
                .append("<upnp:class>object.item.videoItem</upnp:class>")
                .append("<res protocolInfo=\"http-get:*:").append(escape(mime)).append(":*\">").append(escape(url)).append("</res>");
        if (params != null && !params.isEmpty()) {
            sb.append("<desc id=\"extras\" nameSpace=\"urn:multiscreen:extras\">").append(escape(JsonUtils.toJson(params))).append("</desc>");
        }
        return sb.append("</item></DIDL-Lite>").toString();
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
