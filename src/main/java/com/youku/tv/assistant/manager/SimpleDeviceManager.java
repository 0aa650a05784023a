package com.youku.tv.assistant.manager;

import android.content.Context;

import java.util.Map;

public class SimpleDeviceManager extends BaseTvClient {

    public SimpleDeviceManager(String targetIp, int targetPort, Context context, String targetIp2) {
        super(targetIp, targetPort, context, targetIp2);
    }

    @Override
    void sendCommand(Map<String, String> params) {

    }
}
