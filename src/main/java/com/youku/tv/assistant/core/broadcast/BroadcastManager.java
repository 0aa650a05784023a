/*
 * Wraps a dispatcher with a small action-plus-type messaging scheme. send packs the action and an
 * integer type into an Intent's extras, and receivers made by createReceiver unpack them into a
 * BroadcastCallback. register and unregister pass receivers straight to the dispatcher obtained in
 * the constructor.
 */
package com.youku.tv.assistant.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BroadcastManager {

    private BroadcastDispatcher dispatcher = null;

    public BroadcastManager (Context context) {
        dispatcher = BroadcastDispatcher.getInstance(context);
    }

    public BroadcastReceiver createReceiver(final BroadcastCallback callback) {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if(callback != null)  {
                    final String action = intent.getStringExtra("action");
                    // send always stores a type, so this default only applies to intents that lack
                    // the type extra.
                    final int type = intent.getIntExtra("type", 1048581);
                    // The bundle passed on holds the action and type keys together with any extras
                    // the sender supplied.
                    callback.onReceive(action, type, intent.getExtras());
                }
            }
        };
        return broadcastReceiver;
    }

    public void unregister(BroadcastReceiver receiver) {
        dispatcher.unregister(receiver);
    }


    public void register(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if(dispatcher != null) {
            dispatcher.register(receiver, intentFilter);
        }
    }

    public void send(final String action, final int type) {
        send(action, type, null);
    }

    public void send(final String action, final int type, final Bundle extras) {
        final Intent intent = new Intent();
        intent.setAction(action);
        if(extras != null) {
            intent.putExtras(extras);
        }
        // Written after the caller's extras, so these keys replace any action or type entries
        // already in the bundle.
        intent.putExtra("action", action);
        intent.putExtra("type", type);
        dispatcher.send(intent);
    }

    public interface BroadcastCallback {
        public void onReceive(String action, int type, Bundle bundle);
    }
}
