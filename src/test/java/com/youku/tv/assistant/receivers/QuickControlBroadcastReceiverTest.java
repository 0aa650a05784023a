package com.youku.tv.assistant.receivers;

import static com.youku.tv.assistant.TvCast.castFromDetail;
import static com.youku.tv.assistant.TvCast.waitFor;
import static com.youku.tv.assistant.TvCast.waitForPlaying;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.TvCast;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.application.AppContext2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TvBox;
import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class QuickControlBroadcastReceiverTest {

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
    public void theNotificationsButtonsActOnTheTv() throws Exception {
        api = StandIns.startWebApi();
        tv = TvCast.startAppWithTv(1800);
        castFromDetail("s3001", "星光歌会");
        waitForPlaying(tv);
        Context app = AppContext2.getInstance();
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2001));

        String[] buttons = {"ACTION_PLAY_PLAY_OR_PAUSE", "ACTION_PLAY_NEXT", "ACTION_PLAY_PRE"};
        for (String action : buttons) {
            assertNotNull(action, PendingIntent.getBroadcast(app, 1, new Intent(action), PendingIntent.FLAG_NO_CREATE));
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_PLAY_PLAY_OR_PAUSE"));
        assertTrue(waitFor(() -> "PAUSED_PLAYBACK".equals(tv.state()), 3000));
        assertTrue(waitFor(() -> VirtualControllerManager.getInstance().isPause(), 3000));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_PLAY_PLAY_OR_PAUSE"));
        assertTrue(waitFor(() -> "PLAYING".equals(tv.state()), 3000));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_PLAY_NEXT"));
        assertTrue(waitFor(() -> tv.uri().contains("/media/v300102.m3u8"), 8000));
        waitForPlaying(tv);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_PLAY_PRE"));
        assertTrue(waitFor(() -> tv.uri().contains("/media/v300101.m3u8"), 8000));
    }
}
