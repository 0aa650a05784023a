/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.upnp;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** TV side renderer (used by MediaEventListener only): keeps the evented state variables of this renderer. */
public class UpnpDMRService {
    private static final UpnpDMRService instance = new UpnpDMRService();
    private final String uuid = "uuid:" + UUID.randomUUID();
    private final Map<String, String> state = new ConcurrentHashMap<String, String>();

    public static UpnpDMRService getInstance() {
        return instance;
    }

    public String getUuid() {
        return uuid;
    }

    public void _responseGenaEvent(String uuid, int code, String name, String value) {
        if (this.uuid.equals(uuid) && name != null && value != null) {
            state.put(name, value);
        }
    }

    public String getStateVariable(String name) {
        return state.get(name);
    }
}
