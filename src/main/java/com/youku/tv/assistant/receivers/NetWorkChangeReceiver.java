/*
 * Debounces network-change broadcasts. Each onReceive cancels any pending run of the shared static
 * task on a main-looper handler and schedules it again 1.5 s later, so only the last change in a
 * burst does any work. The task stores the current network type in the app-wide network state and
 * then sends ACTION_NETWORK_CHANGED through the app's broadcast manager.
 */
package com.youku.tv.assistant.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.NetworkUtil2;

public class NetWorkChangeReceiver extends BroadcastReceiver {
    public static final String TAG = NetWorkChangeReceiver.class.getSimpleName();
    /**
     * The handler and task are static, so every instance of this receiver shares one pending task,
     * and the task always runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    public static Runnable networkChangeTask = new Runnable() {
        @Override
        public void run() {
            try {
                AppContext2.getInstance().networkState.setType(NetworkUtil2
                        .getNetworkType(AppContext2.getInstance()));
                // The type is stored before the broadcast is sent, so listeners that read
                // networkState see the new value.
                AppContext2.getInstance().getBroadcastManager().send("ACTION_NETWORK_CHANGED", 1048576);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        // Delay the handling so that rapid network changes are processed once
        handler.removeCallbacks(networkChangeTask);
        handler.postDelayed(networkChangeTask, 1500);
    }
}
