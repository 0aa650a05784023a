/*
 * Checks BroadcastManager's round trip. A receiver made by createReceiver passes the action, type
 * and extras of a send to the callback, which stores them in the test's fields. After unregister,
 * a send reaches nothing.
 */
package com.youku.tv.assistant.core.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * A plain Application is used, so the app's own application class does not start for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BroadcastManagerTest {

    /**
     * Written by the callback on the main looper and read by the assertions after it idles.
     */
    private String action;
    private int type;
    private Bundle extras;

    @Test
    public void receiverGetsActionTypeAndExtrasThatSendSent() {
        BroadcastManager manager = new BroadcastManager(RuntimeEnvironment.getApplication());
        BroadcastReceiver receiver = manager.createReceiver(new BroadcastManager.BroadcastCallback() {
            @Override
            public void onReceive(String a, int t, Bundle b) {
                action = a;
                type = t;
                extras = b;
            }
        });
        manager.register(receiver, new IntentFilter("ACTION_TEST"));
        Bundle bundle = new Bundle();
        bundle.putString("flag", "ui_play_or_pause");
        bundle.putInt("type", 7);
        manager.send("ACTION_TEST", 1048580, bundle);
        // Delivery happens on the main looper, so the fields stay unset until it idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ACTION_TEST", action);
        assertEquals(1048580, type);
        assertEquals("ui_play_or_pause", extras.getString("flag"));

        // Resetting action lets the last assertion tell whether anything arrived after unregister.
        action = null;
        manager.unregister(receiver);
        // This send passes no bundle.
        manager.send("ACTION_TEST", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(action);
    }
}
