/*
 * Checks that two connectivity broadcasts sent 500 ms apart reach the app's own listeners as a
 * single "ACTION_NETWORK_CHANGED" message, and that the shared network state ends at type 2. The
 * test starts the app through LauncherActivity and waits for AppContext2 to finish initializing.
 * It then registers a counting callback on the app's broadcast manager and marks Wi-Fi as
 * connected on the shadow ConnectivityManager before sending the broadcasts.
 */
package com.youku.tv.assistant.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.core.broadcast.BroadcastManager;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetWorkChangeReceiverTest {
    /**
     * Incremented by the anonymous callback below, which is why it is a field and not a local.
     */
    private int changes;

    @Test
    public void burstOfNetworkChangesUpdatesStateAndTellsTheAppOnce() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The loop has no upper bound, so an init that never completes hangs the test instead of
        // failing it.
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(100);
        }
        Context app = RuntimeEnvironment.getApplication();
        AppContext2.getInstance().getBroadcastManager().register(
                AppContext2.getInstance().getBroadcastManager().createReceiver(new BroadcastManager.BroadcastCallback() {
                    @Override
                    public void onReceive(String action, int type, Bundle bundle) {
                        changes++;
                    }
                }), new IntentFilter("ACTION_NETWORK_CHANGED"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The second broadcast follows after 500 ms. The 2000 ms wait afterwards allows any
        // delayed delivery, so a count of 1 shows the two broadcasts were merged and not just
        // slow.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.run(500);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.run(2000);
        assertEquals(1, changes);
        assertEquals(2, AppContext2.networkState.getType());
    }
}
