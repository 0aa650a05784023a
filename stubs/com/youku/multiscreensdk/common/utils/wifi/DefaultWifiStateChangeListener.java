/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.utils.wifi;

import android.content.Intent;

import com.youku.multiscreensdk.common.utils.log.LogManager;

public class DefaultWifiStateChangeListener {
    public void onWifiConnected(Intent intent) {
        LogManager.d("WifiHelper", "wifi connected");
    }

    public void onWifiDisconnected(Intent intent) {
        LogManager.d("WifiHelper", "wifi disconnected");
    }
}
