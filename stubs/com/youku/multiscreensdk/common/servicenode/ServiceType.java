/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.servicenode;

/** YOUKUPLAY: the remote-control service of a box; DLNA: its media renderer; SDDP: set-up capable boxes. */
public enum ServiceType {
    YOUKUPLAY, DLNA, SDDP;

    public static ServiceType parserServiceType(String name) {
        for (ServiceType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
