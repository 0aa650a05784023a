/*
 * Drives the playback notification end to end. It starts the web API server and a TvBox, casts
 * show s3001 from its detail screen and waits for playback. It then inflates the notification's
 * small and big layouts and clicks their buttons, checking that the box and
 * VirtualControllerManager follow. The play button pauses and then resumes, while next and
 * previous move the box's media URI between v300102 and v300101.
 */
package com.youku.tv.assistant.receivers;

import static com.youku.tv.assistant.TvCast.castFromDetail;
import static com.youku.tv.assistant.TvCast.waitFor;
import static com.youku.tv.assistant.TvCast.waitForPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.TvCast;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.application.AppContext2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TvBox;
import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class QuickControlBroadcastReceiverTest {

    private WebApiServer api;
    private TvBox tv;

    /**
     * Runs even when the test fails. The null checks cover a start call that threw before its
     * field was assigned.
     */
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
    public void theNotificationsButtonsActOnTheTv() throws Exception {
        api = StandIns.startWebApi();
        tv = TvCast.startAppWithTv(1800);
        castFromDetail("s3001", "星光歌会");
        waitForPlaying(tv);
        Context app = AppContext2.getInstance();
        // The test expects the playback notification under id 2001. If nothing was posted there
        // the lookup gives null, and the apply calls below then throw.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2001);
        // apply inflates the RemoteViews into ordinary views, so their buttons can be found and
        // clicked like any other view.
        View small = shown.contentView.apply(app, null);
        View big = shown.bigContentView.apply(app, null);
        assertEquals("星光歌会 第1期", ((TextView) small.findViewById(R.id.notification_video_title)).getText().toString());
        assertEquals("客厅", ((TextView) big.findViewById(R.id.notification_connection_expand)).getText().toString());

        small.findViewById(R.id.notification_play_control_play).performClick();
        // waitFor polls a condition for up to the given milliseconds. The box must reach
        // PAUSED_PLAYBACK first, and then the app's own paused flag must agree.
        assertTrue(waitFor(() -> "PAUSED_PLAYBACK".equals(tv.state()), 3000));
        assertTrue(waitFor(() -> VirtualControllerManager.getInstance().isPause(), 3000));
        big.findViewById(R.id.notification_play_control_play_expand).performClick();
        assertTrue(waitFor(() -> "PLAYING".equals(tv.state()), 3000));
        small.findViewById(R.id.notification_play_control_next).performClick();
        // Switching episodes takes longer than a pause, hence 8 s. waitForPlaying then makes sure
        // the previous button acts on an episode that is already playing.
        assertTrue(waitFor(() -> tv.uri().contains("/media/v300102.m3u8"), 8000));
        waitForPlaying(tv);
        big.findViewById(R.id.notification_play_control_pre_expand).performClick();
        assertTrue(waitFor(() -> tv.uri().contains("/media/v300101.m3u8"), 8000));
    }
}
