/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.client.silence;

public enum SilenceSetupEntryPoint {
    ENTRY_APP_START(0), ENTRY_HELP(1), ENTRY_GESTURE(2);

    private final int value;

    SilenceSetupEntryPoint(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
