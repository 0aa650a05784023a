/*
 * Casts an episode to a TvBox through TvCast, turns the screen off, and checks that the app opens
 * LockScreenActivity, whose buttons pause, resume and change episodes on the box. The web API
 * server and the box are kept in fields so stopStandIns can stop whichever were started, even
 * after a failed assertion. TvCast.waitFor returns whether its condition held within the given
 * milliseconds, so each step is wrapped in assertTrue.
 */
package com.youku.tv.assistant.ui.activitys.lockscreen;

import static com.youku.tv.assistant.TvCast.castFromDetail;
import static com.youku.tv.assistant.TvCast.waitFor;
import static com.youku.tv.assistant.TvCast.waitForPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.TvCast;
import com.youku.tv.assistant.manager.VirtualControllerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TvBox;
import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    private WebApiServer api;
    private TvBox tv;

    @After
    public void stopStandIns() {
        if (tv != null) {
            tv.stop();
        }
        if (api != null) {
            api.stop();
        }
    }

    @Test
    public void theScreenGoingOffWhileTheTvPlaysOpensItAndItsButtonsActOnTheTv() throws Exception {
        api = StandIns.startWebApi();
        tv = TvCast.startAppWithTv(1800);
        castFromDetail("s3002", "一起去旅行");
        waitForPlaying(tv);
        Application app = RuntimeEnvironment.getApplication();
        // Earlier started activities are cleared so the next one read is the one caused by the
        // screen-off broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // 200 ms lets the broadcast be handled before the started Intent is read.
        StandIns.run(200);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, opened).setup().get();
        // The title joins the show name with the label of the first episode cast.
        assertEquals("一起去旅行 第1期", ((TextView) lock.findViewById(R.id.lock_screen_title)).getText().toString());
        lock.findViewById(R.id.lock_screen_play_or_pause).performClick();
        // The first click pauses: the box reports PAUSED_PLAYBACK and the app's controller state
        // follows it.
        assertTrue(waitFor(() -> "PAUSED_PLAYBACK".equals(tv.state()), 3000));
        assertTrue(waitFor(() -> VirtualControllerManager.getInstance().isPause(), 3000));
        lock.findViewById(R.id.lock_screen_play_or_pause).performClick();
        assertTrue(waitFor(() -> "PLAYING".equals(tv.state()), 3000));
        lock.findViewById(R.id.lock_screen_next).performClick();
        // Next loads the second episode's media. waitForPlaying makes sure it plays before
        // previous is pressed, which must return to the first episode.
        assertTrue(waitFor(() -> tv.uri().contains("/media/v300202.m3u8"), 8000));
        waitForPlaying(tv);
        lock.findViewById(R.id.lock_screen_pre).performClick();
        assertTrue(waitFor(() -> tv.uri().contains("/media/v300201.m3u8"), 8000));
    }
}
