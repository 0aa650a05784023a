/*
 * A client whose sendCommand does nothing, so every command BaseTvClient builds is discarded
 * without being sent.
 */
package com.youku.tv.assistant.manager;

import android.content.Context;

import java.util.Map;

public class SimpleDeviceManager extends BaseTvClient {

    public SimpleDeviceManager(String targetIp, int targetPort, Context context, String deviceFilter) {
        super(targetIp, targetPort, context, deviceFilter);
    }

    @Override
    void sendCommand(Map<String, String> params) {

    }
}
