/*
 * Stores one DLNA service node's id, IP address and service type as strings in a private
 * SharedPreferences file, and later rebuilds a ServiceNode from them. saveDlnaNode and getDlnaNode
 * must use the same three keys. getPrefs opens the file once, and both methods share that
 * instance.
 */
package com.youku.tv.assistant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.servicenode.ServiceType;

public class DlnaConnectionStore {
    private static SharedPreferences sharedPrefs;
    
    private DlnaConnectionStore() {}
    
    /**
     * Opens the file only on the first call, re-checking inside the lock so two racing threads
     * open it once; on later calls ctx is ignored.
     */
    public static SharedPreferences getPrefs(Context ctx) {
        if (sharedPrefs == null)
            synchronized (DlnaConnectionStore.class) {
                if (sharedPrefs == null)
                    sharedPrefs = ctx.getSharedPreferences(
                            "com_youku_multiscreen_tv_assistant",
                            Context.MODE_PRIVATE);
            }
        return sharedPrefs;
    }
    
    public static ServiceNode getDlnaNode(Context ctx) {
        ServiceNode result = null;
        String connectionId = DlnaConnectionStore.getPrefs(ctx).getString("key_pred_dlna_connection_id", "");
        String connectionType = DlnaConnectionStore.getPrefs(ctx).getString("key_pred_dlna_connection_type", "");
        String connectionIp = DlnaConnectionStore.getPrefs(ctx).getString("key_pred_dlna_connection_ip", "");
        
        // A node is rebuilt only when all three strings are non-empty; with nothing saved yet,
        // null is returned.
        if(!TextUtils.isEmpty(connectionId) && !TextUtils.isEmpty(connectionType) && !TextUtils.isEmpty(connectionIp)){
            result = new ServiceNode(ServiceType.parserServiceType(connectionType));
            result.setId(connectionId);
            result.setIpAddress(connectionIp);
        }
        
        return result;
    }
    
    public static void saveDlnaNode(Context ctx, ServiceNode node){
        String connectionId = node.getId();
        // The type is stored by its enum name so getDlnaNode can parse it back; commit() writes
        // synchronously.
        DlnaConnectionStore.getPrefs(ctx)
                .edit()
                .putString("key_pred_dlna_connection_id", connectionId)
                .putString("key_pred_dlna_connection_ip", node.getIpAddress())
                .putString("key_pred_dlna_connection_type", node.getServiceType().name())
                .commit();
    }
}
