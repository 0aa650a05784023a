/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.utils;

/** Tells the renderer of the maker's own TV-side app (the preferred one) by the prefix of its id. */
public class DmrIDUtil {
    public static final String DEFAULT_DMR_PREFIX = "uuid:mdmr-";

    public static boolean matchDefaultPattern(String nodeId) {
        return nodeId != null && nodeId.startsWith(DEFAULT_DMR_PREFIX);
    }
}
