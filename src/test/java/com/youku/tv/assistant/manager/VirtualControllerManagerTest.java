package com.youku.tv.assistant.manager;

import static com.youku.tv.assistant.TvCast.castFromDetail;
import static com.youku.tv.assistant.TvCast.panelView;
import static com.youku.tv.assistant.TvCast.waitFor;
import static com.youku.tv.assistant.TvCast.waitForPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.TvCast;
import com.youku.tv.assistant.ui.activitys.detail.DetailActivity;
import com.youku.tv.assistant.ui.activitys.virtualplayer.SelectResolutionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import standin.TvBox;
import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class VirtualControllerManagerTest {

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

    private VirtualControllerManager.PlayInfo playInfo() {
        return VirtualControllerManager.getInstance().getPlayInfo();
    }

    @Test
    public void castPlaysTheSignedUrlOnTheTvAndThePanelFollowsIt() throws Exception {
        api = StandIns.startWebApi();
        tv = TvCast.startAppWithTv(1800);
        DetailActivity detail = castFromDetail("s1004", "星际邮差", tv);

        assertEquals(playInfo().curUrl, tv.uri());
        assertTrue(tv.uri(), tv.uri().startsWith(api.baseUrl() + "/media/v100401.m3u8?fmt=mp4&"));
        assertTrue(tv.uri(), tv.uri().matches(".*&sid=[^&]+&vid=v100401&token=[^&]+&.*&ep=[0-9a-f]{40}"));
        assertEquals("星际邮差", ((TextView) panelView(detail, R.id.txt_main_title)).getText().toString());
        SeekBar progress = (SeekBar) panelView(detail, R.id.seek_bar_progress);
        assertEquals(1800, progress.getMax());
        assertTrue(waitFor(() -> progress.getProgress() >= 3, 5000));
        assertTrue(Math.abs(progress.getProgress() - tv.position()) <= 1);
    }

    @Test
    public void panelControlsReachTheTv() throws Exception {
        api = StandIns.startWebApi();
        tv = TvCast.startAppWithTv(1800);
        DetailActivity detail = castFromDetail("s2001", "长安夜话", tv);

        panelView(detail, R.id.btn_play).performClick();
        assertTrue(waitFor(() -> "PAUSED_PLAYBACK".equals(tv.state()), 3000));
        panelView(detail, R.id.btn_play).performClick();
        assertTrue(waitFor(() -> "PLAYING".equals(tv.state()), 3000));

        SeekBar progress = (SeekBar) panelView(detail, R.id.seek_bar_progress);
        progress.setProgress(600);
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        assertTrue(waitFor(() -> tv.position() >= 600, 3000));

        panelView(detail, R.id.btn_volume).performClick();
        SeekBar volume = (SeekBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.verticalSeekBar);
        volume.setProgress(30);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertTrue(waitFor(() -> tv.volume() == 30, 3000));

        panelView(detail, R.id.btn_mode).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        SelectResolutionActivity select = Robolectric.buildActivity(SelectResolutionActivity.class, pick.intent).setup().get();
        select.findViewById(R.id.btnHd2).performClick();
        shadowOf(detail).receiveResult(pick.intent, 100, shadowOf(select).getResultIntent());
        assertTrue(waitFor(() -> tv.uri().contains("/media/v200101.m3u8?fmt=hd2"), 8000));
        waitForPlaying(tv);
        assertEquals(detail.getString(R.string.common_clarity_hd2), ((Button) panelView(detail, R.id.btn_mode)).getText().toString());

        panelView(detail, R.id.btn_next).performClick();
        assertTrue(waitFor(() -> tv.uri().contains("/media/v200102.m3u8"), 8000));
        waitForPlaying(tv);
        assertEquals("长安夜话 第2集", ((TextView) panelView(detail, R.id.txt_main_title)).getText().toString());
    }
}
