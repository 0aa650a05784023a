/* Stands in for the maker's multiscreen SDK (not available): a small working replacement, members the app calls only. */
package com.youku.multiscreensdk.common.service;

/** Called on the main thread. */
public interface ConnectionListener<T> {
    void onOpen(T conn);

    void onMessage(T conn, String message);

    void onError(T conn, Exception e);

    void onClose(T conn);
}
