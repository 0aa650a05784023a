/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.utils.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.youku.multiscreensdk.common.utils.CommonUtils;

/** Tells one listener whenever the phone's Wi-Fi connects or drops. */
public class WifiHelper {
    private static final WifiHelper instance = new WifiHelper();
    private Context context;
    private BroadcastReceiver receiver;

    public static WifiHelper getInstance() {
        return instance;
    }

    public synchronized void startListenWifiStateChange(final DefaultWifiStateChangeListener listener, Context ctx) {
        stopListenWfiStiateChange();
        context = ctx.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (CommonUtils.isWifiConnected(c)) {
                    listener.onWifiConnected(intent);
                } else {
                    listener.onWifiDisconnected(intent);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void stopListenWfiStiateChange() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
