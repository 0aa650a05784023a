/*
 * Runs the manual upgrade path from the Settings screen. After app init, and with an active Wi-Fi
 * network, it opens SettingsActivity, taps the first row of the about list and confirms the
 * dialog, so the upgrade service downloads from the web API server. runServices feeds every
 * requested AppUpgradeService start to one shared service controller. The test then polls
 * notification 100 until its title says the APK is downloaded. It checks that the notification's
 * tap intent targets the same service with ACTION 2, and that a non-empty APK file landed in the
 * cache folder.
 */
package com.youku.tv.assistant.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;
import com.youku.tv.assistant.ui.activitys.setting.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;


import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeServiceTest {
    private WebApiServer server;
    /**
     * Created on the first matching start and reused after that, so later starts reach the same
     * service instance, as repeated starts of a running service would.
     */
    private ServiceController<AppUpgradeService> upgrade;

    @After
    public void stop() {
        server.stop();
    }

    /** Plays the system's part: runs the upgrade service for each start the app asked for. */
    private void runServices() {
        Intent start;
        // Drains the queue of recorded service starts. Starts meant for other services are
        // consumed and dropped.
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (start.getComponent().getClassName().equals(AppUpgradeService.class.getName())) {
                if (upgrade == null) {
                    upgrade = Robolectric.buildService(AppUpgradeService.class, start).create();
                }
                // Each start is passed with flags 0 and start id 1.
                upgrade.withIntent(start).startCommand(0, 1);
            }
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void manualUpgradeDownloadsTheApkThenOffersInstall() throws Exception {
        server = StandIns.startWebApi();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(100);
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Also sets the type name, which the factory call does not take as an argument.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs any service starts queued while Settings was created, then gives their network
        // replies 1 s.
        runServices();
        StandIns.run(1000);
        ListView items = (ListView) settings.findViewById(R.id.about_item_list_view);
        shadowOf(items).performItemClick(0);
        // Confirming the dialog queues a new service start, which the second runServices call
        // delivers.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        runServices();

        NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        String shown = "";
        // Polls for up to 50 × 100 ms = 5 s. Each pass fetches what is currently posted under id
        // 100 and inflates its content view again, so a later update is seen.
        for (int i = 0; i < 50 && !shown.contains("downloaded"); i++) {
            StandIns.run(100);
            Notification n = shadowOf(manager).getNotification(100);
            shown = n == null ? "" : text(n.contentView.apply(settings, null), R.id.task_notification_title);
        }
        // The expected title is the version label followed by the downloaded text, for example
        // "V9.9.0" plus the string resource.
        assertEquals("V9.9.0" + settings.getString(R.string.upgrade_apk_downloaded), shown);
        Notification last = shadowOf(manager).getNotification(100);
        Intent install = shadowOf(last.contentIntent).getSavedIntent();
        assertEquals(AppUpgradeService.class.getName(), install.getComponent().getClassName());
        // Tapping the finished notification restarts AppUpgradeService itself, not an installer
        // activity, and the intent's ACTION extra must be 2.
        assertEquals(2, install.getIntExtra("ACTION", 0));
        // no external storage here, so the APK goes to the cache folder
        File apk = new File(settings.getCacheDir(), "YoukuTVAssistant9.9.0.apk");
        assertTrue(apk.length() > 0);
    }
}
