/*
 * Two liveness states, DEAD and ALIVE, with no attached values.
 */
package com.youku.multiscreen.mobile.gesture;

public enum AliveStatus {
    /**
     * dead
     */
    DEAD,

    /**
     * alive
     */
    ALIVE,
}
