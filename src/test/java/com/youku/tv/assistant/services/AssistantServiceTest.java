/*
 * Tests device search and connection in AssistantService against two TvBox instances on local
 * addresses. The search test points discovery at both boxes through system properties and stores
 * the second box's node in DlnaConnectionStore. It expects each box to be grouped with one DLNA
 * node and one remote node, the stored box to be reconnected, and only the remaining box to be
 * kept after the other stops. The switching test builds devices by hand: connecting a new device
 * must disconnect the previous one, and a device with no DLNA nodes must end in CONNECTION_FAILED.
 * tearDown clears the process-wide registry, discovery context and stored node.
 */
package com.youku.tv.assistant.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.servicenode.ServiceType;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.ui.deviceconnection.ConnectionState;
import com.youku.tv.assistant.ui.deviceconnection.DeviceRegistry;
import com.youku.tv.assistant.ui.deviceconnection.SearchState2;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;
import com.youku.tv.assistant.utils.DlnaConnectionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import standin.TvBox;

@RunWith(RobolectricTestRunner.class)
public class AssistantServiceTest {
    private ServiceController<AssistantService> controller;
    private AssistantService service;

    /**
     * Each test gets a newly created service that is never started, so the tests call search and
     * connect directly.
     */
    @Before
    public void setUp() {
        controller = Robolectric.buildService(AssistantService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        DeviceRegistry.getInstance().reset();
        // the process lives on into the next test: forget what this one found and stored
        MultiScreenClientService.getInstance().clearDefaultMDNSContext();
        // commit writes synchronously, so the next test starts with an empty store.
        DlnaConnectionStore.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void searchGroupsTheNodesOfEachBoxReconnectsTheStoredOneAndDropsABoxThatLeft() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // startSearchIfWifi is called below, so Wi-Fi is marked connected first.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TvBox tv1 = new TvBox("客厅", "mibox3", "127.0.0.4", 0, 60).start();
        TvBox tv2 = new TvBox("卧室", "10moons", "127.0.0.5", 0, 60).start();
        try {
            // Discovery addresses are joined with commas. Each search window is 600 ms, so the
            // 1200 ms waits below cover a whole scan.
            System.setProperty("multiscreen.discovery.address", tv1.discoveryAddress() + "," + tv2.discoveryAddress());
            System.setProperty("multiscreen.search.ms", "600");
            // The stored node carries tv2's uuid and IP, so after the scan the service should be
            // connected to "卧室".
            ServiceNode stored = new ServiceNode(ServiceType.DLNA);
            stored.setId(tv2.uuid);
            stored.setIpAddress("127.0.0.5");
            DlnaConnectionStore.saveDlnaNode(service, stored);

            service.startSearchIfWifi();
            // The state becomes SCANNING as soon as the search starts, and SCANED only after the
            // window ends.
            assertEquals(SearchState2.SCANNING, service.getSearchState());
            StandIns.run(1200);
            assertEquals(SearchState2.SCANED, service.getSearchState());
            List<TargetDevice> devices = service.getDlnaDevices();
            assertEquals(2, devices.size());
            for (TargetDevice device : devices) {
                assertEquals(1, device.getDlnaNodes().size());
                assertEquals(1, device.getRemoteNodes().size());
                assertEquals(device.getDeviceName(), device.getRemoteNodes().get(0).getIpAddress());
            }
            assertEquals("卧室", service.getConnectedDevice().getDisplayName());
            assertEquals(ConnectionState.CONNECTED, service.getConnectState());

            tv1.stop();
            // A second search after tv1 stopped must drop that box, leaving only "卧室".
            service.startSearchIfWifi();
            StandIns.run(1200);
            assertEquals(1, service.getDeviceCount());
            assertEquals("卧室", service.getDlnaDevices().get(0).getDisplayName());
        } finally {
            tv1.stop();
            tv2.stop();
        }
    }

    @Test
    public void switchingLeavesTheFormerBoxAndABoxWithoutNodesFails() {
        TargetDevice first = device("127.0.0.6", "uuid:a");
        TargetDevice second = device("127.0.0.7", "uuid:b");
        service.connectWithOptions(first, false, true, true);
        service.connectWithOptions(second, false, true, true);

        assertFalse(first.isConnected());
        assertTrue(second.isConnected());
        assertTrue(second.isCurrentDevice());
        assertEquals(ConnectionState.CONNECTED, service.getConnectState());
        // The connected device's first DLNA node is what DlnaConnectionStore holds afterwards,
        // which is the record the search test's reconnect relies on.
        assertEquals(second.getDlnaNodes().get(0), DlnaConnectionStore.getDlnaNode(service));

        // TargetDevice.create gives a device with no DLNA nodes. Connecting to it still drops
        // second and makes it the current device, but the state becomes CONNECTION_FAILED.
        TargetDevice empty = TargetDevice.create("127.0.0.8");
        service.connectWithOptions(empty, false, true, true);
        assertFalse(second.isConnected());
        assertSame(empty, service.getConnectedDevice());
        assertEquals(ConnectionState.CONNECTION_FAILED, service.getConnectState());
    }

    /**
     * Builds a device keyed by ip that has one DLNA node, using id as both the node's id and its
     * service name.
     */
    private static TargetDevice device(String ip, String id) {
        ServiceNode node = new ServiceNode(ServiceType.DLNA);
        node.setId(id);
        node.setIpAddress(ip);
        node.setServiceName(id);
        TargetDevice device = TargetDevice.create(ip);
        device.getDlnaNodes().add(node);
        return device;
    }
}
