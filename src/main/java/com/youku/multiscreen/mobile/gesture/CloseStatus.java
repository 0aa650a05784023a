package com.youku.multiscreen.mobile.gesture;

/**
 * Two stages of closing a connection, each with a fixed int code.
 */
public enum CloseStatus {
    /**
     * confirm the connection is really closing.
     */
    CLOSING(0),
    /**
     * confirm the connection is really closed.
     * 断开类型：其中之一
     */
    CLOSED(1);

    private int status;

    /**
     * default constructor
     */
    CloseStatus(int status) {
        // Status code: 0 means closing, 1 means closed.
        this.status = status;
    }

    /**
     * get disconnection status.
     */
    public int getStatus() {
        return status;
    }
}
