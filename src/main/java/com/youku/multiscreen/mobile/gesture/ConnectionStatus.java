package com.youku.multiscreen.mobile.gesture;

/**
 * Connection states, each with a fixed int code from 0 to 3.
 */
public enum ConnectionStatus {

    /**
     * unConnected
     */
    UN_CONNECTED(0),
    /**
     * connecting
     */
    CONNECTING(1),
    /**
     * connected
     */
    CONNECTED(2),
    /**
     * connecting failed
     */
    CONNECT_FAILED(3);

    private int status;

    /**
     * default constructor
     */
    ConnectionStatus(int key) {
        // Codes run 0 unconnected, 1 connecting, 2 connected, 3 failed.
        this.status = key;
    }

    /**
     * get the value of status
     */
    public int getStatus() {
        return status;
    }
}
