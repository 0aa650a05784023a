package com.youku.tv.assistant.manager;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.core.broadcast.BroadcastManager;

/**
 * Registers a receiver at construction time only when the subclass asks for one.
 */
public abstract class AbstractBroadcastManager implements BroadcastManager.BroadcastCallback {

    public static final int COMPLETE_PERCENT = 97;
    private BroadcastReceiver receiver;

    public AbstractBroadcastManager() {
        // Runs from the constructor, so subclass overrides are called before subclass fields are
        // initialised.
        init();
    }

    private void init() {
        // When this returns false, receiver stays null and release() passes null to unregister.
        boolean reg = registerReceiver();
        if (reg) {
            receiver = getDataBroadcast().createReceiver(this);
            IntentFilter filter = new IntentFilter();
            setBroadcaseFilter(filter);
            getDataBroadcast().register(receiver, filter);
        }
    }

    protected BroadcastManager getDataBroadcast() {
        return AppContext2.getInstance().getBroadcastManager();
    }

    abstract protected void setBroadcaseFilter(IntentFilter filter);

    abstract protected boolean registerReceiver();

    /**
     * Empty by default so subclasses override only the callbacks they need.
     */
    @Override
    public void onReceive(String action, int code, Bundle data) {
    }

    protected void release() {
        getDataBroadcast().unregister(receiver);
    }
}
