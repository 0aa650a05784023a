/*
 * Wraps the AssistantService singleton so callers can read device, connection and scan state
 * without checking whether the service is running. Each query forwards to the service when its
 * instance exists and otherwise returns a fixed fallback: zero devices, UNCONNECTED, UNSCAN, a
 * null device, an empty string or this manager's own empty list. Starting a scan launches the
 * service through IntentHelper when no instance exists yet. The class returns true from
 * registerReceiver and adds one multiscreen service state action to the broadcast filter built by
 * AbstractBroadcastManager.
 */
package com.youku.tv.assistant.manager;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.services.AssistantService;
import com.youku.tv.assistant.ui.deviceconnection.ConnectionState;
import com.youku.tv.assistant.ui.deviceconnection.SearchState2;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;
import com.youku.tv.assistant.utils.IntentHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceConnectionManager extends AbstractBroadcastManager {

    private static DeviceConnectionManager instance = null;

    /**
     * Lazily creates the shared manager; the second null check inside the lock stops two threads
     * that both passed the first check from each building one.
     */
    public static DeviceConnectionManager getInstance() {
        if (instance == null) {
            synchronized (DeviceConnectionManager.class) {
                if (instance == null) {
                    instance = new DeviceConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returned by getDeviceList only while the service has no instance; nothing in this class adds
     * to it, so callers see it empty.
     */
    private List<TargetDevice> deviceList = new LinkedList<TargetDevice>();

    public Map<String, Integer> statusMap = new ConcurrentHashMap<String, Integer>();

    public int getDeviceCount() {
        if(AssistantService.getInstance() != null){
            return AssistantService.getInstance().getDeviceCount();
        }else{
            return 0;
        }
    }

    public ConnectionState getConnectionState() {
        if(AssistantService.getInstance() != null){
            return AssistantService.getInstance().getConnectState();
        }else{
            return ConnectionState.UNCONNECTED;
        }
    }

    public SearchState2 getScanState() {
        if(AssistantService.getInstance() != null){
            return AssistantService.getInstance().getSearchState();
        }else{
            return SearchState2.UNSCAN;
        }
    }
    
    /**
     * 获取已连接的设备
     * @return
     */
    public TargetDevice getConnectedDevice() {
        if(AssistantService.getInstance() == null){
            return null;
        }
        
        return AssistantService.getInstance().getConnectedDevice();
    }
    
    /**
     * 获取连接设备的名字
     * @return
     */
    public String getConnectedDeviceName() {
        // Gives a localized default name when the connected device has an empty display name, and
        // an empty string when nothing is connected or the service is absent.
        TargetDevice device = getConnectedDevice();
        if(device != null){
            return TextUtils.isEmpty(device.getDisplayName()) ? AppContext2.getInstance().getString(R.string.device_manager_connecting_device_name_default) : device.getDisplayName() ;
        }else{
            return "";
        }
    }

    /**
     * Callers get the service's DLNA device list when the service runs, or the same empty fallback
     * list object otherwise.
     */
    public List<TargetDevice> getDeviceList() {
        if (AssistantService.getInstance() == null) {
            return deviceList;
        }
        return AssistantService.getInstance().getDlnaDevices();
    }

    /**
     * When the service isn't running, this call only starts it and does not run startSearchIfWifi;
     * the scan itself needs a later call once the service instance exists.
     */
    public void startDeviceScan() {
        if (AssistantService.getInstance() != null) {
            AssistantService.getInstance().startSearchIfWifi();
        } else {
            IntentHelper.startAssistantService(AppContext2.getInstance().getApplicationContext());
        }
    }

    /**
     * The request is silently dropped when the service has no instance.
     */
    public void connectDevice(TargetDevice device) {
        if (AssistantService.getInstance() != null) {
            AssistantService.getInstance().connectWithOptions(device, false, true, true);
        }
    }
    
    /**
     * Connected means the service reports a non-null device, so this is false whenever the service
     * is absent.
     */
    public boolean isConnected() {
        final TargetDevice device = getConnectedDevice();
        return device != null;
    }
    
    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {
        filter.addAction("ACTION_MULTISCREEN_SERVICE_STATE_CHANGE");
    }
    
    /**
     * Resolves the title in three cases: the generic manager title when the service is absent, the
     * device's display name when a named device is connected, or the unconnected title otherwise.
     * For example, a connected device with an empty display name yields the unconnected title, not
     * the default device name that getConnectedDeviceName would give.
     */
    public String getConnectedDlnaServiceName(){
        String title = AppContext2.getInstance().getApplicationContext().getString(R.string.device_manager_title);
        if(AssistantService.getInstance() != null){
            TargetDevice targetDevice = AssistantService.getInstance().getConnectedDevice();
            if(targetDevice != null && !TextUtils.isEmpty(targetDevice.getDisplayName())){
                title = targetDevice.getDisplayName();
            }else{
                title = AppContext2.getInstance().getApplicationContext().getString(R.string.device_manager_title_unconnect);
            }
        }else{
            LogManager.d("DeviceConnectionManager","AssistantService.getInstance()");
        }
        LogManager.d("DeviceConnectionManager", "getConnectedDLNAServiceName = "+title);
        return title;
    }
    

}
