package com.youku.tv.assistant.ui.deviceconnection;

/**
 * <b> 设备连接状态 </b>
 * <ol>
 * <li>{@link #UNCONNECTED}未连接</li>
 * <li>{@link #CONNECTIONG}连接中</li>
 * <li>{@link #CONNECTED}已连接</li>
 * <li>{@link #CONNECTION_FAILED}连接失败</li>
 * </ol>
 */
public enum ConnectionState {
    /** 未连接 **/
    UNCONNECTED("unconnected"),
    /** 连接中 **/
    CONNECTIONG("connectiong"),
    /** 已连接 **/
    CONNECTED("connected"),
    /**
     * 连接失败
     */
    CONNECTION_FAILED("connection_failed");

    /**
     * Lower-case name kept on each constant. No accessor reads it in this file.
     */
    private String label;

    private ConnectionState(String label) {
        this.label = label;
    }
}
