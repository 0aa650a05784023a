/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.statistics;

public enum EventType {
    GESTURE, KEY, VOICE, GESTURE_CONFIRM, KEY_BACK, GESTURE_BACK, VOICE_START, VOICE_STOP, VOICE_CANCEL,
    VOICE_INPUT, REMOTE_CONTROL_STARTUP, REMOTE_CONTROL_EXIT
}
