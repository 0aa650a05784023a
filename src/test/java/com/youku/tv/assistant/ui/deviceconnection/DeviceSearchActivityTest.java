/*
 * Runs device search against two TvBox instances on separate loopback addresses, with Wi-Fi shown
 * as connected through Robolectric's connectivity and Wi-Fi shadows. It checks the device list,
 * connecting to one box, the prompt before switching to the other, and the screen after Wi-Fi is
 * lost. AssistantService is built by hand from the start the app recorded. Every search screen
 * opened goes into screens, so tearDown can destroy it. tearDown also stops the boxes and the
 * service and clears DeviceRegistry, the default MDNS context and the DLNA prefs. The second
 * search screen depends on the connection the first one made.
 */
package com.youku.tv.assistant.ui.deviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.services.AssistantService;
import com.youku.tv.assistant.ui.virtualcontroller.PlayListsControlLayout;

import com.youku.tv.assistant.utils.DlnaConnectionStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.TvBox;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchActivityTest {
    private TvBox tv1;
    private TvBox tv2;
    private ServiceController<AssistantService> service;
    /**
     * Collects every controller that open() builds, so tearDown destroys each one even when the
     * test fails partway.
     */
    private final List<ActivityController<DeviceSearchActivity>> screens = new ArrayList<ActivityController<DeviceSearchActivity>>();

    @After
    public void tearDown() {
        for (ActivityController<DeviceSearchActivity> screen : screens) {
            screen.destroy();
        }
        tv1.stop();
        tv2.stop();
        service.destroy();
        DeviceRegistry.getInstance().reset();
        // the process lives on into the next test: forget what this one found and stored
        MultiScreenClientService.getInstance().clearDefaultMDNSContext();
        DlnaConnectionStore.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void listsTheBoxesOnTheWifiConnectsOneAndAsksBeforeSwitching() throws Exception {
        ShadowView.setUseRealViewAnimations(true); // the radar animation repeats forever: leave it to drawing
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi entry and the active network are both set to the same connected info, so
        // either lookup sees Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // This SSID is the name expected on the screen's Wi-Fi line.
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        tv1 = new TvBox("小米盒子", "mibox3", "127.0.0.2", 0, 60).start();
        tv2 = new TvBox("天敏盒子", "10moons", "127.0.0.3", 0, 60).start();
        // The two discovery addresses are joined with a comma.
        System.setProperty("multiscreen.discovery.address", tv1.discoveryAddress() + "," + tv2.discoveryAddress());
        System.setProperty("multiscreen.search.ms", "600");
        // Waits for the app to finish initializing, because the service start used next is only
        // recorded after that.
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(50);
        }
        // The first recorded service start is taken as AssistantService's and used to create and
        // start it.
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(AssistantService.class, started).create().startCommand(0, 1);

        DeviceSearchActivity search = open();
        StandIns.run(1500);
        assertEquals("当前Wi-Fi：HomeNet", text(search, R.id.wifi_connection_state));
        assertEquals("发现2台设备", text(search, R.id.device_scan_result));
        ListView list = (ListView) search.findViewById(R.id.device_list);
        List<String> names = new ArrayList<String>();
        // The boxes may come back in either order, so the names are collected and compared with
        // containsAll.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.box_name));
        }
        assertTrue(names.containsAll(Arrays.asList("小米盒子", "天敏盒子")));

        // Clicking a box connects to it and finishes the search screen. names.get(0) is the box in
        // the row that was clicked.
        list.getChildAt(0).findViewById(R.id.layout_device_item).performClick();
        StandIns.run(1500);
        assertTrue(search.isFinishing());
        String first = names.get(0);
        assertEquals(first, DeviceConnectionManager.getInstance().getConnectedDeviceName());
        // A newly built control bar has to show the connected box's name in its hint.
        PlayListsControlLayout bar = new PlayListsControlLayout(search);
        assertTrue(text(bar, R.id.layout_playlist_connect_area_hint).contains(first));

        search = open();
        StandIns.run(200);
        list = (ListView) search.findViewById(R.id.device_list);
        // other is the index of the row that is not connected. If row 0 shows the first box, other
        // is 1, and row 0 must show txt_connected.
        int other = text(list.getChildAt(0), R.id.box_name).equals(first) ? 1 : 0;
        assertEquals(View.VISIBLE, list.getChildAt(1 - other).findViewById(R.id.txt_connected).getVisibility());
        // Tapping the other box only opens a question dialog, and the connection stays on the
        // first box.
        list.getChildAt(other).findViewById(R.id.connect_envent_area).performClick();
        StandIns.run(100);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(first, DeviceConnectionManager.getInstance().getConnectedDeviceName());

        // Wi-Fi is dropped in both shadow lookups, and CONNECTIVITY_ACTION is broadcast so the
        // screen's receivers can react.
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(none);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, none);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.run(1800);
        assertEquals(app.getString(R.string.device_manager_tips_no_wifi), text(search, R.id.wifi_connection_state));
        assertEquals(View.VISIBLE, search.findViewById(R.id.image_no_wifi).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.device_manager_wifi_settings).getVisibility());
        // With no Wi-Fi, the list is hidden and its adapter emptied, and the no-Wi-Fi image and
        // settings link are shown instead.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, list.getAdapter().getCount());
    }

    private DeviceSearchActivity open() {
        // setup runs the activity through create, start and resume.
        ActivityController<DeviceSearchActivity> screen = Robolectric.buildActivity(DeviceSearchActivity.class).setup();
        screens.add(screen);
        return screen.get();
    }

    private static String text(Object parent, int id) {
        // Works with both a View and an Activity; anything else fails the cast.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
