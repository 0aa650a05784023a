/*
 * Holds the helpers every test here calls: startWebApi before the app's first request, and run
 * wherever a test waits for background work.
 */
package com.youku.tv.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import standin.WebApiServer;

/**
 * What the tests share: the web API stand-in on a free port with the app's hosts pointed at it, and a
 * wait that lets background threads work while the main looper runs what they post.
 */
public final class StandIns {

    private StandIns() {
    }

    public static WebApiServer startWebApi() throws Exception {
        // Port 0 lets the server take a free port, which baseUrl then carries.
        WebApiServer server = WebApiServer.start(0, null);
        // The three host properties are set after start so they carry the chosen port.
        System.setProperty("assistant.api.host", server.baseUrl());
        System.setProperty("assistant.store.host", server.baseUrl());
        System.setProperty("assistant.www.host", server.baseUrl());
        return server;
    }

    /** Runs the main looper for about ms milliseconds of real and looper time. */
    public static void run(long ms) throws InterruptedException {
        // Each step sleeps 50 ms so real threads can work, then advances the main looper's clock
        // by 50 ms and runs what came due. A ms that is not a multiple of 50 rounds up; for
        // example, 120 runs three steps, 150 ms in all.
        for (long waited = 0; waited < ms; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
