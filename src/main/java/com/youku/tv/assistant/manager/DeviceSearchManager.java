/*
 * Sends TV commands over adb. sendCommand adds target_ip and target_port to the map and starts a
 * new DeviceSearchThread for it. The thread lists connected adb devices, takes the first whose
 * entry contains deviceFilter, and runs startServiceWithUser with the remote host, token and
 * params. Its result goes to resultCallback, which only logs it. Each command gets its own thread,
 * so several may run at once and finish in any order.
 */
package com.youku.tv.assistant.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.youku.base.log.LogManager;
import com.youku.tv.assistant.utils.AdbUtils;
import com.youku.tv.assistant.utils.AdbUtils.CommandResult;

import java.util.List;
import java.util.Map;

public class DeviceSearchManager extends BaseTvClient {

    private static final String TAG = DeviceSearchManager.class.getSimpleName();
    /**
     * Only logs the result; nothing is returned to whoever issued the command.
     */
    private SearchResultCallback resultCallback = new SearchResultCallback() {
        @Override
        public void onResult(CommandResult result, Map<String, String> params) {
            LogManager.d(logTag, "onResult result : " + result);
            if (result != null) {
                LogManager.d(logTag, "onResult result msg : " + result.getMessage() + " , isSuccess : " + result.isSuccess());
            }
        }
    };

    public DeviceSearchManager(String targetIp, int targetPort, Context context, String deviceFilter) {
        super(targetIp, targetPort, context, deviceFilter);
    }

    @Override
    void sendCommand(Map<String, String> params) {
        // Writes into the caller's map, which the thread then reads, so one map must not be reused
        // across concurrent commands.
        params.put("target_ip", targetIp);
        params.put("target_port", String.valueOf(targetPort));
        DeviceSearchThread searchThread = new DeviceSearchThread(params);
        searchThread.start();
    }

    public interface SearchResultCallback {
        public void onResult(CommandResult result, Map<String, String> params);
    }

    class DeviceSearchThread extends Thread {
        private Map<String, String> params;

        public DeviceSearchThread(Map<String, String> params) {
            this.params = params;
        }

        @Override
        public void run() {
            super.run();
            List<String> deviceList = AdbUtils.listConnectedDevices();
            if (deviceList != null && deviceList.size() > 0) {
                String targetDeviceIp = null;
                for (String device : deviceList) {
                    Log.d(TAG, "device = " + device + ", targetIp = " + deviceFilter);
                    if (!TextUtils.isEmpty(device) && device.contains(deviceFilter)) {
                        targetDeviceIp = device;
                        break;
                    }
                }

                Log.d(TAG, "targetDeviceIp = " + targetDeviceIp);
                // When no device matched, the thread ends here without calling resultCallback.
                if (TextUtils.isEmpty(targetDeviceIp)) {
                    CommandResult result = new CommandResult();
                    result.setSuccess(false);
                    result.setMessage("no device found!");
                    return;
                }

                CommandResult result = AdbUtils.startServiceWithUser(targetDeviceIp, remoteHost, remoteToken, params);
                resultCallback.onResult(result, params);

            } else {
                CommandResult result = new CommandResult();
                result.setSuccess(false);
                result.setMessage("no device found!");
            }
        }
    }

}
