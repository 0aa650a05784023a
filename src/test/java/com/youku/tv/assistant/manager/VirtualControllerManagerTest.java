/*
 * Tests casting from end to end, using the local web API and a TvBox that plays the URLs it is
 * sent. Each test opens a show's detail page and casts it with TvCast.castFromDetail. It then
 * checks what the TV receives (uri, state, position, volume) and how VirtualControllerManager's
 * PlayInfo and the control panel follow it. Commands reach the TV and its reports come back
 * asynchronously, so most checks poll with waitFor. After each test the app logs out and the TV
 * and server stop, so neither a signed-in account nor a running server carries into the next test.
 */
package com.youku.tv.assistant.manager;

import static com.youku.tv.assistant.TvCast.castFromDetail;
import static com.youku.tv.assistant.TvCast.panelView;
import static com.youku.tv.assistant.TvCast.waitFor;
import static com.youku.tv.assistant.TvCast.waitForPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.core.broadcast.BroadcastManager;
import com.youku.tv.assistant.models.PlayRecordedItemHistory;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.TvCast;
import com.youku.tv.assistant.ui.activitys.SimpleGestureControllerActivity;
import com.youku.tv.assistant.ui.activitys.detail.DetailActivity;
import com.youku.tv.assistant.ui.activitys.virtualplayer.SelectEpisodeActivity;
import com.youku.tv.assistant.ui.activitys.virtualplayer.SelectLanguageActivity;
import com.youku.tv.assistant.ui.activitys.virtualplayer.SelectResolutionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.TvBox;
import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class VirtualControllerManagerTest {

    private WebApiServer api;
    private TvBox tv;

    @After
    public void stopStandIns() {
        // Logs out only when the app and its settings exist, so a test that failed before startup
        // still cleans up.
        if (AppContext2.getInstance() != null && AppContext2.getInstance().settings != null) {
            AppContext2.getInstance().logout();
        }
        if (tv != null) {
            tv.stop();
        }
        if (api != null) {
            api.stop();
        }
    }

    /**
     * Each call reads the shared manager's PlayInfo afresh, so the polling lambdas see the latest
     * values.
     */
    private VirtualControllerManager.PlayInfo playInfo() {
        return VirtualControllerManager.getInstance().getPlayInfo();
    }

    @Test
    public void castPlaysTheSignedUrlOnTheTvAndThePanelFollowsIt() throws Exception {
        api = StandIns.startWebApi();
        // The argument is the length the TV reports for each video, in seconds: 1800 here becomes
        // the progress bar's max below, while 4 in another test makes an episode end within
        // seconds.
        tv = TvCast.startAppWithTv(1800);
        DetailActivity detail = castFromDetail("s1004", "星际邮差");
        waitForPlaying(tv);

        // The manager's curUrl must be exactly the uri the TV was told to play.
        assertEquals(playInfo().curUrl, tv.uri());
        assertTrue(tv.uri(), tv.uri().startsWith(api.baseUrl() + "/media/v100401.m3u8?fmt=mp4&"));
        // Only the shape is checked: sid and token present, vid v100401, and the url ending with
        // an ep of 40 hex digits.
        assertTrue(tv.uri(), tv.uri().matches(".*&sid=[^&]+&vid=v100401&token=[^&]+&.*&ep=[0-9a-f]{40}"));
        assertEquals("星际邮差", ((TextView) panelView(detail, R.id.txt_main_title)).getText().toString());
        SeekBar progress = (SeekBar) panelView(detail, R.id.seek_bar_progress);
        assertEquals(1800, progress.getMax());
        // After at least 3 s of play, the bar may differ from the TV's position by one second at
        // most.
        assertTrue(waitFor(() -> progress.getProgress() >= 3, 5000));
        assertTrue(Math.abs(progress.getProgress() - tv.position()) <= 1);
        ViewGroup play = (ViewGroup) detail.findViewById(R.id.detail_operation_play);
        // Right after casting, the first child of the play area still shows the play-on-TV label.
        assertEquals(detail.getString(R.string.playlist_play_on_tv), ((TextView) play.getChildAt(0)).getText().toString());
        // Passes once a clickable child of the play area is hidden, which means the play button
        // has given way.
        assertTrue("the play button gives way to the playing mark", waitFor(() -> {
            for (int i = 0; i < play.getChildCount(); i++) {
                if (play.getChildAt(i).hasOnClickListeners() && play.getChildAt(i).getVisibility() == View.GONE) {
                    return true;
                }
            }
            return false;
        }, 3000));
    }

    /**
     * The phone-sized qualifiers give the panel a real layout, so the heights checked below are
     * above zero.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void panelControlsReachTheTv() throws Exception {
        api = StandIns.startWebApi();
        tv = TvCast.startAppWithTv(1800);
        DetailActivity detail = castFromDetail("s2003", "海边小镇");
        waitForPlaying(tv);
        // Expanding the panel and running the looper for 300 ms lets its controls be laid out
        // before their heights are read.
        detail.expandPanel();
        StandIns.run(300);
        for (int id : new int[] {R.id.btn_volume, R.id.btn_play, R.id.btn_mode, R.id.btn_next, R.id.btn_list, R.id.seek_bar_progress}) {
            assertTrue(panelView(detail, id).getHeight() > 0);
        }
        assertEquals(detail.getString(R.string.common_select_list), ((Button) panelView(detail, R.id.btn_list)).getText().toString());
        assertEquals(detail.getString(R.string.label_detail), ((Button) panelView(detail, R.id.btnToDeatil)).getText().toString());
        View poster = panelView(detail, R.id.profile_image);
        float density = detail.getResources().getDisplayMetrics().density;
        // 48 density-independent pixels is the least tap size; multiplying by density turns it
        // into pixels.
        assertTrue("a poster a finger can tap", poster.getWidth() >= 48 * density && poster.getHeight() >= 48 * density);
        poster.performClick();
        assertEquals(View.VISIBLE, panelView(detail, R.id.tv_playfreq).getVisibility());
        panelView(detail, R.id.btnToDeatil).performClick();
        Intent seeDetail = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), seeDetail.getComponent().getClassName());
        // The detail page for the cast show is opened with its id under "show_id".
        assertEquals("s2003", seeDetail.getStringExtra("show_id"));

        panelView(detail, R.id.btn_play).performClick();
        assertTrue(waitFor(() -> "PAUSED_PLAYBACK".equals(tv.state()), 3000));
        // the app learns of the pause from the TV's next report; only then does the button resume
        assertTrue(waitFor(() -> VirtualControllerManager.getInstance().isPause(), 3000));
        panelView(detail, R.id.btn_play).performClick();
        assertTrue(waitFor(() -> "PLAYING".equals(tv.state()), 3000));

        SeekBar progress = (SeekBar) panelView(detail, R.id.seek_bar_progress);
        progress.setProgress(600);
        // setProgress alone sends nothing; the seek goes out when the listener sees the drag end,
        // so the test calls onStopTrackingTouch itself.
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        assertTrue(waitFor(() -> tv.position() >= 600, 3000));

        panelView(detail, R.id.btn_volume).performClick();
        // The volume button opens a popup window; its vertical seek bar is found in the latest
        // popup.
        SeekBar volume = (SeekBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.verticalSeekBar);
        volume.setProgress(30);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertTrue(waitFor(() -> tv.volume() == 30, 3000));
        int[] heard = {-1};
        BroadcastManager broadcasts = AppContext2.getInstance().getBroadcastManager();
        // Stores PlayInfo.volume each time the app broadcasts ACTION_GET_VOLUME, so the loop can
        // tell when the app has heard the TV's new volume.
        broadcasts.register(broadcasts.createReceiver((action, type, data) -> heard[0] = playInfo().volume),
                new IntentFilter("ACTION_GET_VOLUME"));
        // Each of the four presses must raise the TV's volume and be heard back before the next
        // press, so no press works from an old value.
        for (int press = 0; press < 4; press++) {
            int before = tv.volume();
            TvCast.panel(detail).onKeyDownInFragment(KeyEvent.KEYCODE_VOLUME_UP, null);
            // the app hears the TV's new volume before the next press
            assertTrue("from " + before, waitFor(() -> tv.volume() > before && heard[0] == tv.volume(), 3000));
        }

        panelView(detail, R.id.btn_mode).performClick();
        // The clarity button starts a picker for its result; the same intent is used for both
        // answers below.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        // a picker that ends with no answer leaves the clarity as it is
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // The picker is built from that intent and its flv button tapped; its result intent is
        // handed back with result code 100.
        SelectResolutionActivity select = Robolectric.buildActivity(SelectResolutionActivity.class, pick.intent).setup().get();
        select.findViewById(R.id.btnFlv).performClick();
        shadowOf(detail).receiveResult(pick.intent, 100, shadowOf(select).getResultIntent());
        // The flv stream's url ends at fmt=flv with no further parameters, so the check is
        // anchored at the end.
        assertTrue(waitFor(() -> tv.uri().endsWith("/media/v200301.m3u8?fmt=flv"), 8000));
        waitForPlaying(tv);
        assertEquals(detail.getString(R.string.common_clarity_fluency), ((Button) panelView(detail, R.id.btn_mode)).getText().toString());

        panelView(detail, R.id.btn_next).performClick();
        assertTrue(waitFor(() -> tv.uri().contains("/media/v200302.m3u8"), 8000));
        waitForPlaying(tv);
        // The title now carries the suffix for the second episode.
        assertEquals("海边小镇 第2集", ((TextView) panelView(detail, R.id.txt_main_title)).getText().toString());

        panelView(detail, R.id.btn_list).performClick();
        SelectEpisodeActivity episodes = Robolectric.buildActivity(SelectEpisodeActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        StandIns.run(300);
        // The first row of the episode list; its third child is the button for episode 3.
        ViewGroup row = (ViewGroup) ((ListView) episodes.findViewById(R.id.fragment_episode_listview)).getChildAt(0);
        assertEquals("3", ((TextView) row.getChildAt(2)).getText().toString());
        row.getChildAt(2).performClick();
        assertTrue(waitFor(() -> tv.uri().contains("/media/v200303.m3u8"), 8000));
        waitForPlaying(tv);
        panelView(detail, R.id.btn_language).performClick();
        SelectLanguageActivity language = Robolectric.buildActivity(SelectLanguageActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The language picker offers this show a single entry.
        assertEquals(1, ((ListView) language.findViewById(R.id.language_list)).getAdapter().getCount());

        assertTrue(VirtualControllerManager.getInstance().getRecommendList().size() > 0);
        // The add button toggles: the first tap saves the show to the play list table, the second
        // removes it.
        panelView(detail, R.id.btnAddPlayList).performClick();
        assertTrue(PlayListManager.getInstance().existsShowInDB("s2003"));
        panelView(detail, R.id.btnAddPlayList).performClick();
        assertFalse(PlayListManager.getInstance().existsShowInDB("s2003"));
        assertEquals(View.VISIBLE, panelView(detail, R.id.gesture_control_layout).getVisibility());
        panelView(detail, R.id.gesture_control_layout).performClick();
        assertEquals(SimpleGestureControllerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUrlTheTvRefusesShowsTheRetry() throws Exception {
        // Rewrites the first episode of s1003 to an rtsp url, which the TV does not take, and
        // serves the changed data.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/standin/webapi-data.json")), "UTF-8"));
        for (Object show : data.getJSONArray("shows")) {
            if ("s1003".equals(((JSONObject) show).getString("showid"))) {
                ((JSONObject) show).getJSONArray("episodes").getJSONObject(0).put("url", "rtsp://127.0.0.1/media/v100301.m3u8");
            }
        }
        File file = File.createTempFile("webapi-data", ".json");
        Files.write(file.toPath(), data.toJSONString().getBytes("UTF-8"));
        api = WebApiServer.start(0, file.getPath());
        System.setProperty("assistant.api.host", api.baseUrl());
        tv = TvCast.startAppWithTv(1800);
        DetailActivity detail = castFromDetail("s1003", "笑声满屋");

        View error = panelView(detail, R.id.error_layout);
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
        // The TV's uri stays empty because it never took the url.
        assertEquals("", tv.uri());
        panelView(detail, R.id.btnRetry).performClick();
        // Retry hides the error at once; the failed attempt then shows it again.
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void aClarityPicksItsStreamAndAMissingOneFallsBackToFluency() throws Exception {
        api = StandIns.startWebApi();
        tv = TvCast.startAppWithTv(1800);
        castFromDetail("s1004", "星际邮差");
        waitForPlaying(tv);
        // Level 4 picks the hd3 stream for s1004.
        VirtualControllerManager.getInstance().switchVideoClarity(4);
        assertTrue(waitFor(() -> tv.uri().contains("/media/v100401.m3u8?fmt=hd3&"), 8000));

        DetailActivity detail = castFromDetail("s1002", "海港风云");
        waitForPlaying(tv);
        // s1002 has no stream at level 3, so the switch falls back to the flv stream and
        // clarityLevel becomes 1, shown as fluency.
        VirtualControllerManager.getInstance().switchVideoClarity(3);
        assertTrue(waitFor(() -> tv.uri().endsWith("/media/v100201.m3u8?fmt=flv"), 8000));
        assertEquals(1, playInfo().clarityLevel);
        assertEquals(detail.getString(R.string.common_clarity_fluency), ((Button) panelView(detail, R.id.btn_mode)).getText().toString());
    }

    @Test
    public void theEndOfAnEpisodePlaysTheNextOne() throws Exception {
        api = StandIns.startWebApi();
        // Four-second videos make the first episode end soon after it starts.
        tv = TvCast.startAppWithTv(4);
        castFromDetail("s2001", "长安夜话");
        waitForPlaying(tv);
        // The next episode's vid is read now, before PlayInfo moves on to it.
        String next = playInfo().videoUrlBean.next.vid;
        assertTrue(tv.uri().contains("/media/" + playInfo().videoId + ".m3u8"));

        // The 12 s window covers the 4 s episode ending plus loading the next one.
        assertTrue(waitFor(() -> tv.uri().contains("/media/" + next + ".m3u8"), 12000));
        waitForPlaying(tv);
    }

    @Test
    public void theWatchedPositionIsSavedAsARecordAndSentToTheAccountHistory() throws Exception {
        api = StandIns.startWebApi();
        tv = TvCast.startAppWithTv(1800);
        // Logging in gives the app a user cookie, without which no history reaches the account.
        new RemoteApi().login("alice", "alice123");
        assertTrue(waitFor(() -> !TextUtils.isEmpty(AppContext2.getInstance().settings.getUserCookie()), 5000));
        castFromDetail("s2002", "城市灯火");
        waitForPlaying(tv);
        // At least 4 s are watched, which sets the lower bound of the saved position.
        assertTrue(waitFor(() -> playInfo().currentPosition >= 4, 8000));

        // Leaving the episode is what saves its record; the TV's position is read right after.
        VirtualControllerManager.getInstance().playNext();
        int watched = tv.position();
        PlayRecordedItemHistory record = PlayRecordManager.getInstance().getRecordHistory("s2002");
        assertEquals("v200201", record.v);
        // po is in milliseconds. Trace: if the TV is at 5 s, po must lie between 4000 and 5000.
        assertTrue(record.po + " of " + watched, record.po >= 4000 && record.po <= watched * 1000);
        String cookie = AppContext2.getInstance().settings.getUserCookie();
        // The same position must reach the account history kept by the web API.
        assertTrue(waitFor(() -> historyPosition(cookie, "v200201") == record.po, 5000));
    }

    /** The position the web API keeps in the account's history for the video, or -1. */
    private int historyPosition(String cookie, String vid) {
        try {
            // Sends the login cookie so the server answers with that account's history.
            HttpURLConnection connection = (HttpURLConnection) new URL(api.baseUrl() + "/helper/user/history").openConnection();
            connection.setRequestProperty("Cookie", cookie);
            try (InputStream in = connection.getInputStream()) {
                JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
                for (Object item : answer.getJSONObject("data").getJSONArray("items")) {
                    JSONObject history = ((JSONObject) item).getJSONObject("history");
                    // Returns the position of the first item whose history.v matches; other items
                    // are skipped.
                    if (vid.equals(history.getString("v"))) {
                        return history.getIntValue("po");
                    }
                }
            }
        } catch (Exception e) {
            // Any I/O or parse error is rethrown unchecked instead of being taken as a missing
            // entry.
            throw new RuntimeException(e);
        }
        // -1 never equals a saved position of at least 4000, so waitFor keeps polling.
        return -1;
    }
}
