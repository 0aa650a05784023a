/*
 * Runs the device search and connection flow as a started service. onCreate publishes the static
 * instance and listens for network changes. onStartCommand and each network change call
 * startSearchIfWifi, which starts a DLNA search and a YOUKUPLAY search with this service as
 * listener. The SDK's callbacks move the search state, regroup nodes into the shared
 * DeviceRegistry and may reconnect the stored box, while connectWithOptions sets the connection
 * state. Every change is announced on the app's event bus as an action string, and screens then
 * re-read the state through the getters.
 */
package com.youku.tv.assistant.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.multiscreensdk.client.api.SilenceSetUpConfig;
import com.youku.multiscreensdk.common.servicenode.SearchState;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.servicenode.ServiceType;
import com.youku.multiscreensdk.common.utils.CommonUtils;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.core.broadcast.BroadcastManager;
import com.youku.tv.assistant.ui.deviceconnection.ConnectionState;
import com.youku.tv.assistant.ui.deviceconnection.DeviceRegistry;
import com.youku.tv.assistant.ui.deviceconnection.SearchState2;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;
import com.youku.tv.assistant.utils.AdbUtils;
import com.youku.tv.assistant.utils.DlnaConnectionStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the TV boxes on the Wi-Fi through the SDK, groups the nodes of one box (by its address) into a
 * TargetDevice, keeps the search and connection states, connects, runs the TV helper's auto setup, and
 * tells the app of each change on the event bus.
 */
public class AssistantService extends Service implements MultiScreenClientService.ServiceChangeListener {

    public enum SilenceResult { SUCCESS, FAILED }

    /**
     * Called on the AutoSetup thread, once per node, with the node's IP address as the first
     * argument.
     */
    public interface AutoSetupListener {
        void onSetupResult(String deviceSerial, SilenceResult result);
    }

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while the service
     * isn't running.
     */
    private static AssistantService instance;

    private final DeviceRegistry registry = DeviceRegistry.getInstance();
    private SearchState2 searchState = SearchState2.UNSCAN;
    private ConnectionState connectState = ConnectionState.UNCONNECTED;
    /**
     * This can point at a box even when the connect failed, so read it together with connectState.
     */
    private TargetDevice connectedDevice;
    private AutoSetupListener autoSetupListener;
    private BroadcastReceiver networkReceiver;

    public static AssistantService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Searches again (or forgets the boxes) when the phone joins or leaves a Wi-Fi.
        networkReceiver = AppContext2.getInstance().getBroadcastManager().createReceiver(new BroadcastManager.BroadcastCallback() {
            @Override
            public void onReceive(String action, int type, Bundle bundle) {
                startSearchIfWifi();
            }
        });
        // Paired with the unregister in onDestroy. The callback ignores the action's type and
        // extras and only re-runs the Wi-Fi check.
        AppContext2.getInstance().getBroadcastManager().register(networkReceiver, new IntentFilter("ACTION_NETWORK_CHANGED"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startSearchIfWifi();
        // The intent is never read here, so a restart by the system with a null intent still just
        // searches.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        AppContext2.getInstance().getBroadcastManager().unregister(networkReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startSearchIfWifi() {
        if (!CommonUtils.isWifiConnected(this)) {
            registry.reset();
            setSearchState(SearchState2.UNSCAN);
            send("ACTION_MULTISCREN_SERVICE_UPDATE");
            return;
        }
        // SCANNING is set before the searches start, so the registry's scanning flag is on while
        // results arrive.
        setSearchState(SearchState2.SCANNING);
        MultiScreenClientService.getInstance().searchServicesByType(ServiceType.DLNA, this);
        MultiScreenClientService.getInstance().searchServicesByType(ServiceType.YOUKUPLAY, this);
    }

    @Override
    public void onSearchStateChange(ServiceType type, SearchState state) {
        MultiScreenClientService sdk = MultiScreenClientService.getInstance();
        // Both searches must be finished; while one still runs, the state stays SCANNING. The
        // reported type and state are not read, only the SDK's current states.
        if (sdk.getSearchStateByType(ServiceType.DLNA) == SearchState.SCANED
                && sdk.getSearchStateByType(ServiceType.YOUKUPLAY) == SearchState.SCANED) {
            setSearchState(SearchState2.SCANED);
        }
    }

    /** Regroups every node the search knows now (of both types) into the devices, by address. */
    @Override
    public void onServiceChanged(List<ServiceNode> services) {
        MultiScreenClientService sdk = MultiScreenClientService.getInstance();
        List<ServiceNode> dlna = sdk.getHaveSearchedServices(ServiceType.DLNA);
        List<ServiceNode> remote = sdk.getHaveSearchedServices(ServiceType.YOUKUPLAY);
        for (TargetDevice device : registry.getDevicesByAddress().values()) {
            // Drops the nodes the search no longer sees, so a box that went away keeps no stale
            // nodes.
            device.getDlnaNodes().retainAll(dlna);
            device.getRemoteNodes().retainAll(remote);
        }
        services = new ArrayList<ServiceNode>(dlna);
        services.addAll(remote);
        // This is the node saved by the last connect with saveAsDefault; a match below marks its
        // box for reconnecting.
        ServiceNode stored = DlnaConnectionStore.getDlnaNode(this);
        TargetDevice reconnect = null;
        for (ServiceNode node : services) {
            // Nodes are grouped by IP address: a DLNA node and a YOUKUPLAY node from the same
            // address become one device, with one node in each list.
            TargetDevice device = registry.getDevicesByAddress().get(node.getIpAddress());
            if (device == null) {
                device = TargetDevice.create(node.getIpAddress());
                registry.getDevicesByAddress().put(node.getIpAddress(), device);
                registry.addScannedDevice(device);
            }
            List<ServiceNode> nodes = node.getServiceType() == ServiceType.DLNA ? device.getDlnaNodes() : device.getRemoteNodes();
            // The SDK's lists repeat known nodes on every change, so this check keeps each node
            // only once per list.
            if (!nodes.contains(node)) {
                nodes.add(node);
            }
            if (node.equals(stored)) {
                reconnect = device;
            }
        }
        for (TargetDevice device : registry.getScannedDevices()) {
            if (device.isIdle()) {
                registry.getScannedDevices().remove(device);
                registry.getDevicesByAddress().remove(device.getDeviceName());
            }
        }
        send("ACTION_MULTISCREN_SERVICE_UPDATE");
        // The stored box is reconnected only while nothing is connected; it is saved again and the
        // screens are notified.
        if (connectedDevice == null && reconnect != null) {
            connectWithOptions(reconnect, false, true, true);
        }
    }

    public int getDeviceCount() {
        return getDlnaDevices().size();
    }

    public List<TargetDevice> getDlnaDevices() {
        // Returns a copy, so callers can walk it while later callbacks change the registry's list.
        return new ArrayList<TargetDevice>(registry.getScannedDevices());
    }

    public SearchState2 getSearchState() {
        return searchState;
    }

    public ConnectionState getConnectState() {
        return connectState;
    }

    public TargetDevice getConnectedDevice() {
        return connectedDevice;
    }

    /** Connects to the device's DLNA renderer and remote control, leaving the box connected before. */
    public void connectWithOptions(TargetDevice device, boolean silent, boolean saveAsDefault, boolean notify) {
        // Switching boxes drops the old box's selected node; reconnecting the same box keeps it.
        if (connectedDevice != null && !connectedDevice.equals(device)) {
            connectedDevice.clearSelectedNode();
        }
        // No event is sent for CONNECTIONG; the next event already carries the result.
        connectState = ConnectionState.CONNECTIONG;
        ServiceNode defaultNode = device.getActiveService();
        // Fails only when the box has neither an active service nor a remote node. A box with
        // remote nodes alone connects with a null default node.
        if (defaultNode == null && !device.hasRemoteNodes()) {
            connectedDevice = device; // the bar names the box that failed
            connectState = ConnectionState.CONNECTION_FAILED;
            send("ACTION_MULTISCREEN_SERVICE_STATE_CHANGE");
            return;
        }
        device.setDefaultNode(defaultNode);
        // The first remote-control node is preferred; without one, the DLNA default node is
        // selected.
        device.setSelectedNode(device.hasRemoteNodes() ? device.getRemoteNodes().get(0) : defaultNode);
        device.setConnected(true);
        connectedDevice = device;
        connectState = ConnectionState.CONNECTED;
        // Only a DLNA node is saved, and that saved node is the one onServiceChanged reconnects
        // to.
        if (saveAsDefault && defaultNode != null) {
            DlnaConnectionStore.saveDlnaNode(this, defaultNode);
        }
        // With notify false, the state and connectedDevice still change, but no event goes out.
        if (notify) {
            send("ACTION_MULTISCREEN_SERVICE_STATE_CHANGE");
            send("ACTION_MULTISCREN_DLNA_CONNECTION_CHANGE");
        }
    }

    public void setAutoSetupListener(AutoSetupListener listener) {
        autoSetupListener = listener;
    }

    /** Starts the TV helper on each box through adb, installing it first where it is missing. */
    public void startAutoSetup(final List<ServiceNode> nodes) {
        // Boxes are handled one after another, in list order, on this thread rather than the main
        // thread.
        new Thread("AutoSetup") {
            @Override
            public void run() {
                for (ServiceNode node : nodes) {
                    String ip = node.getIpAddress();
                    // Falls back to the bare address when adb lists no device that contains it;
                    // otherwise the first listed name that contains the address becomes the
                    // serial.
                    String serial = ip; // adb names a box on the network "ip:port"
                    for (String device : AdbUtils.listConnectedDevices()) {
                        if (device.contains(ip)) {
                            serial = device;
                            break;
                        }
                    }
                    // A failed start leads to an install with -r, which replaces an existing copy,
                    // and then one more start.
                    boolean started = startHelper(serial);
                    if (!started) {
                        // The APK path comes from a system property when it is set, else
                        // tvhelper.apk in the app's files directory.
                        String apk = System.getProperty("multiscreen.helper.apk", getFilesDir() + "/tvhelper.apk");
                        AdbUtils.executeCommand("adb -s " + serial + " install -r " + apk);
                        started = startHelper(serial);
                    }
                    if (started) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ip", ip);
                        // Only a started helper is announced, with the box's address under the key
                        // "ip".
                        AppContext2.getInstance().getBroadcastManager().send("ACTION_ADB_DEVICE_CONNECTED", 1048576, bundle);
                    }
                    // The listener field is read for each box, so a listener set meanwhile gets
                    // the remaining results, and it is called on this thread.
                    if (autoSetupListener != null) {
                        autoSetupListener.onSetupResult(ip, started ? SilenceResult.SUCCESS : SilenceResult.FAILED);
                    }
                }
            }
        }.start();
    }

    private boolean startHelper(String serial) {
        return AdbUtils.startServiceWithUser(serial, SilenceSetUpConfig.ASSISTANT_TV_PACKAGE_NAME,
                SilenceSetUpConfig.ASSISTANT_TV_LANUCHER_NAME, null).isSuccess();
    }

    private void setSearchState(SearchState2 state) {
        // The registry's scanning flag follows the state, and both events go out on every call,
        // even when the state did not change.
        searchState = state;
        registry.setScanning(state == SearchState2.SCANNING);
        send("ACTION_MULTISCREEN_SERVICE_SEARCH_STATE_CHANGE");
        send("ACTION_MULTISCREEN_SERVICE_STATE_CHANGE");
    }

    private void send(String action) {
        AppContext2.getInstance().getBroadcastManager().send(action, 1048576);
    }
}
