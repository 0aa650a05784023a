/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.client.engine.scenemodule.voicecontrol;

import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.multiscreensdk.client.devmanager.serviceconnect.ServiceClientConnection;
import com.youku.multiscreensdk.client.protocol.general.dlna.ActionCallBack;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;

/**
 * Voice input on the box: lines "VOICE\tstart|stop|cancel", "VOICE_VOLUME\t<level>" and "VOICE_TEXT\t<json>"
 * over the connection whose id was set. A given callback hears success once sent, failure when not connected.
 */
public class VoiceControlClientScene {
    private String connId;
    private ServiceNode serviceNode;

    public void setConnId(String connId) {
        this.connId = connId;
    }

    public void setServiceNode(ServiceNode serviceNode) {
        this.serviceNode = serviceNode;
    }

    public void startVoiceInput(ActionCallBack callBack) {
        send(callBack, "VOICE", "start");
    }

    public void stopVoiceInput(ActionCallBack callBack) {
        send(callBack, "VOICE", "stop");
    }

    public void cancelVoiceInput(ActionCallBack callBack) {
        send(callBack, "VOICE", "cancel");
    }

    public void updateVolume(int volume, ActionCallBack callBack) {
        send(callBack, "VOICE_VOLUME", String.valueOf(volume));
    }

    public void sendVoiceInfo(String json, ActionCallBack callBack) {
        send(callBack, "VOICE_TEXT", json);
    }

    private void send(ActionCallBack callBack, String... fields) {
        ServiceClientConnection conn = MultiScreenClientService.getInstance().getConnectedServiceConnectionById(connId);
        if (conn == null) {
            if (callBack != null) {
                callBack.failure("-1", "no open connection " + connId + " to " + serviceNode);
            }
            return;
        }
        conn.send(fields);
        if (callBack != null) {
            callBack.success(null);
        }
    }
}
