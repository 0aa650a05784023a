/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.statistics;

import com.youku.multiscreensdk.common.utils.log.LogManager;

/** The SDK reported these to its own server; the replacement only logs them. */
public class StatisManager {
    private static final StatisManager instance = new StatisManager();

    public static StatisManager getInstance() {
        return instance;
    }

    public void reportOperationLogForMobile(String category, String event, String source) {
        LogManager.d("StatisManager", "operation " + category + " " + event + " from " + source);
    }
}
