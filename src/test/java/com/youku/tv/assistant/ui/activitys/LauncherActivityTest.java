/*
 * Checks that the first launch opens NewbieGuideActivity and a second launch in the same test
 * opens MainActivity, so whatever marks the guide as seen persists between the two starts. Each
 * start builds a new LauncherActivity, waits for it to finish itself, and reads which activity it
 * started.
 */
package com.youku.tv.assistant.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.ui.activitys.newbieGuide.NewbieGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private WebApiServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIns.startWebApi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartOpensTheGuideAndTheNextStartTheMainScreen() throws Exception {
        assertEquals(NewbieGuideActivity.class.getName(), start());
        assertEquals(MainActivity.class.getName(), start());
    }

    /** Starts the launcher and tells which screen it opened; the launcher finishes itself. */
    private String start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Polls for up to 100 × 100 ms = 10 s. The assertion below fails the test if the launcher
        // never finishes.
        for (int i = 0; i < 100 && !launcher.isFinishing(); i++) {
            StandIns.run(100);
        }
        assertTrue(launcher.isFinishing());
        // Takes the oldest unread activity start recorded by the application, which removes it
        // from the record.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }
}
