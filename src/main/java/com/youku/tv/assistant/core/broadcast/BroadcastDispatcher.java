/*
 * Holds one lazily created wrapper around LocalBroadcastManager. register, unregister and send
 * pass straight through to it, so receivers registered here hear only intents sent through this
 * in-process manager.
 */
package com.youku.tv.assistant.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app-wide in-process event bus behind BroadcastManager: one instance, handing on to
 * LocalBroadcastManager, which delivers on the main thread whichever thread sends.
 */
public class BroadcastDispatcher {

    private static BroadcastDispatcher instance;

    private final LocalBroadcastManager manager;

    private BroadcastDispatcher(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * synchronized so that two first callers still create only one instance. The application
     * context is kept, so passing an activity does not hold on to it. Later calls ignore their
     * context argument.
     */
    public static synchronized BroadcastDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastDispatcher(context.getApplicationContext());
        }
        return instance;
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregister(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public void send(Intent intent) {
        manager.sendBroadcast(intent);
    }
}
