/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.client.api;

import com.youku.multiscreensdk.client.silence.SilenceSetUpConfigListener;

/**
 * Silent set-up of the TV-side helper app through adb (see MultiScreenClientService.startAutoSetup). The
 * maker loaded this config from its server; the replacement has it built in and is ready once initialised.
 */
public class SilenceSetUpConfig {
    /** Package and service of the TV-side helper that "adb shell am startservice" starts. */
    public static String ASSISTANT_TV_PACKAGE_NAME = "com.multiscreen.tvhelper";
    public static String ASSISTANT_TV_LANUCHER_NAME = "HelperService";
    private static final SilenceSetUpConfig instance = new SilenceSetUpConfig();
    private static volatile boolean loaded;

    public static SilenceSetUpConfig getInstance() {
        return instance;
    }

    public void initSilenceConfig(SilenceSetUpConfigListener listener) {
        loaded = true;
        if (listener != null) {
            listener.onComplte();
        }
    }

    public static boolean canSilenceSetUp() {
        return loaded;
    }

    /** How often the app retries the set-up, in ms. */
    public static long getDetectInterval() {
        return 60 * 1000;
    }
}
