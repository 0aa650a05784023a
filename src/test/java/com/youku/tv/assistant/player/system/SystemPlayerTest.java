package com.youku.tv.assistant.player.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.player.BasePlayer;
import com.youku.tv.assistant.player.PlayerFactory;
import com.youku.tv.assistant.player.PlayerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class SystemPlayerTest {

    @Test
    public void durationAndPositionAreThoseOfThePlayingVideo() throws Exception {
        for (int i = 0; i < 100 && !(AppContext2.getInstance() != null && AppContext2.getInstance().initialized); i++) {
            StandIns.run(50);
        }
        String url = "/sdcard/Movies/video.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        SystemPlayer player = (SystemPlayer) PlayerFactory.create(PlayerType.SYSTEM);
        player.play(url, null, 0, 0, true, 0);
        player.prepareWhenReady();
        for (int i = 0; i < 60 && !player.isPlaying(); i++) {
            StandIns.run(50);
        }
        StandIns.run(500);

        assertTrue(player.isPlaying());
        assertEquals(60000, player.getDuration());
        assertTrue(player.getCurrentPosition() > 0 && player.getCurrentPosition() < 60000);
    }

    @Test
    public void aVideoSizeFitsTheLayoutKeepingItsShape() {
        SystemVideoView view = new SystemVideoView(RuntimeEnvironment.getApplication());
        showVideoIn(view, 1920, 1080);

        assertEquals(1440, view.getMeasuredWidth());
        assertEquals(1080, view.getMeasuredHeight());

        // a portrait layout keeps the video within its width
        showVideoIn(view, 1080, 1920);

        assertEquals(1080, view.getMeasuredWidth());
        assertEquals(810, view.getMeasuredHeight());
    }

    /** Plays a 640x480 video in a layout of the given size and measures the view to it. */
    private static void showVideoIn(SystemVideoView view, int width, int height) {
        view.setLayoutSize(width, height);
        view.onVideoSizeChanged((BasePlayer) null, 640, 480);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void aSynchronousPrepareWaitsForASlowSourceAndReleasesThePlayerItReplaces() throws Exception {
        for (int i = 0; i < 100 && !(AppContext2.getInstance() != null && AppContext2.getInstance().initialized); i++) {
            StandIns.run(50);
        }
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // a source that takes a while to open, as one over the network
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(300));
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        SystemPlayer player = (SystemPlayer) PlayerFactory.create(PlayerType.SYSTEM);
        player.play("http://example.test/slow.mp4", null, 0, 0, false, 0);
        player.prepareWhenReady();
        for (int i = 0; i < 60 && !player.isPlaying(); i++) {
            StandIns.run(50);
        }

        assertTrue(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
