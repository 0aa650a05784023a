/*
 * Persists client settings in one private SharedPreferences file: discovered service nodes, the id
 * list used for auto connection, the previous connection id, a first-use flag for the gesture
 * screen and the time of the last automatic silence setup. Every accessor goes through
 * getInstance, which opens the file once and caches it for the process. Node fields are stored
 * under a key constant followed by the node id. Node ids are joined by underscores into one
 * string, which getServiceNodeIds splits back into a set. Every write is committed synchronously.
 */
package com.youku.multiscreen.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.youku.multiscreensdk.common.servicenode.ServiceNode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PreferenceUtil {

    private static final String PREFERENCE_NAME = "com_youku_multiscreen_client";
    /**
     * Cached by the first getInstance call; contexts passed later are not used to open the file
     * again.
     */
    private static SharedPreferences mPreference;

    public static final String KEY_SERVICE_NODE_TYPE = "key_service_node_type";
    public static final String KEY_SERVICE_NODE_NAME = "key_service_node_name";
    public static final String KEY_SERVICE_NODE_IP = "key_service_node_ip";
    public static final String KEY_SERVICE_NODE_PORT = "key_service_node_port";
    public static final String KEY_SERVICE_NODE_IDS = "key_service_node_ids";
    public static final String KEY_PREV_CONNECTION_ID = "key_prev_connection_id";
    public static final String KEY_IS_FIRST_IN_GESTURE = "key_is_first_in_gesture";
    public static final String KEY_LAST_AUTO_SILENCE_SET_UP_TIME = "key_last_silence_setup_time";

    private static final String EMPTY = "";

    private static final String UNDERLINE = "_";

    private static final int ZERO = 0;

    private PreferenceUtil() {
    }

    public static SharedPreferences getInstance(Context context) {
        if (mPreference == null) {
            // The lock is taken only while nothing is cached. The second check stops two threads
            // that both passed the first check from each opening the file.
            synchronized (PreferenceUtil.class) {
                if (mPreference == null) {
                    mPreference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);;
                }
            }
        }
        return mPreference;
    }

    /**
     * Saves each node and the list of their ids, joined by "_". Example: ids 12 and 34 are stored
     * as "12_34".
     */
    public static void setServiceNodeList(Context context, List<ServiceNode> sericeNodeList) {
        StringBuilder serviceNodeIds = new StringBuilder();
        for (ServiceNode serviceNode : sericeNodeList) {
            saveServiceNode(context, serviceNode);
            serviceNodeIds.append(serviceNode.getId()).append(UNDERLINE);
        }

        // Removes the trailing underscore the loop leaves. An empty node list skips this step, and
        // the saved id string then replaces any earlier list.
        int len = serviceNodeIds.length();
        if (len > ZERO) {
            serviceNodeIds.deleteCharAt(len - 1);
        }

        setServiceNodeIds(context, serviceNodeIds.toString());
    }

    public static void saveServiceNode(Context context, ServiceNode serviceNode) {
        String nodeId = serviceNode.getId();
        // Keys take the id as a suffix, so node "12" stores its IP under "key_service_node_ip12".
        // The service type is saved by its enum constant name and the port as a decimal string.
        getInstance(context).edit()
            .putString(KEY_SERVICE_NODE_TYPE + nodeId, serviceNode.getServiceType().name())
            .putString(KEY_SERVICE_NODE_NAME + nodeId, serviceNode.getServiceName())
            .putString(KEY_SERVICE_NODE_IP + nodeId, serviceNode.getIpAddress())
            .putString(KEY_SERVICE_NODE_PORT + nodeId, String.valueOf(serviceNode.getPort()))
            .commit();
    }

    private static void setServiceNodeIds(Context context, String serviceNodeIds) {
        getInstance(context).edit().putString(KEY_SERVICE_NODE_IDS, serviceNodeIds).commit();
    }

    public static void addAutoConnServiceNodeId(Context context, String serviceNodeId) {
        String recordIds = getInstance(context).getString(KEY_SERVICE_NODE_IDS, EMPTY);
        getInstance(context).edit()
                .putString(KEY_SERVICE_NODE_IDS, new StringBuilder(recordIds).append(UNDERLINE).append(serviceNodeId).toString())
                .commit();
    }

    public static Set<String> getServiceNodeIds(Context context) {
        String nodeIdStrings = getInstance(context).getString(KEY_SERVICE_NODE_IDS, EMPTY);
        // split takes a regex, but "_" has no special meaning, so it splits on each underscore.
        // Example: "12_34_12" gives the set {"12", "34"}.
        String[] nodeIds = nodeIdStrings.split(UNDERLINE);
        return new HashSet<String>(Arrays.asList(nodeIds));
    }

    public static void setPrevConnectionId(Context context, String connId) {
        getInstance(context).edit().putString(KEY_PREV_CONNECTION_ID, connId).commit();
    }

    public static void resetPrevConnectionId(Context context) {
        // Stores an empty value instead of removing the key, so getPrevConnectionId returns the
        // same default as when nothing was ever saved.
        getInstance(context).edit().putString(KEY_PREV_CONNECTION_ID, EMPTY).commit();
    }

    public static String getPrevConnectionId(Context context) {
        return getInstance(context).getString(KEY_PREV_CONNECTION_ID, EMPTY);
    }

    public static boolean isFreshUserOfGesture(Context context) {
        // Stays true until setNotFreshUserOfGesture writes false.
        return getInstance(context).getBoolean(KEY_IS_FIRST_IN_GESTURE, true);
    }

    public static void setNotFreshUserOfGesture(Context context) {
        getInstance(context).edit().putBoolean(KEY_IS_FIRST_IN_GESTURE, false).commit();
    }

    public static void setLastAutoSilenceSetUpTime(Context context, long time) {
        getInstance(context).edit().putLong(KEY_LAST_AUTO_SILENCE_SET_UP_TIME, time).commit();
    }
    
    public static long getLastAutoSilenceSetUpTime(Context context) {
        // -1 means no time has been saved yet.
        return getInstance(context).getLong(KEY_LAST_AUTO_SILENCE_SET_UP_TIME, -1);
    }
}
