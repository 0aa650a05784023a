/*
 * Keeps one Service instance per class name for the current Application and delivers to it
 * Robolectric's queued start requests. A test calls startRequested after running the app, so the
 * starts made so far reach their services.
 */
package com.youku.tv.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Does for the tests what Android does with the services that the app asks to start (Robolectric only
 * records the requests): creates each service once and hands it every start intent.
 */
public final class AppServices {

    /**
     * Keyed by component class name. The map is cleared when RuntimeEnvironment returns a
     * different Application, so services built for an earlier application are not reused.
     */
    private static final Map<String, Service> running = new HashMap<String, Service>();
    private static Application app;

    private AppServices() {
    }

    public static void startRequested() throws ClassNotFoundException {
        Application current = RuntimeEnvironment.getApplication();
        if (current != app) {
            running.clear();
            app = current;
        }
        Intent intent;
        // Drains the queue until getNextStartedService returns null, so each request is handled
        // once.
        while ((intent = shadowOf(current).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = running.get(name);
            if (service == null) {
                // A service is built and created only on its first start request; later requests
                // go to onStartCommand of the same instance.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                running.put(name, service);
            }
            // The startId passed is the number of services running, not a per-service count. For
            // example, the first start of a second service gets 2.
            service.onStartCommand(intent, 0, running.size());
        }
    }
}
