/*
 * Checks that three statistics calls each reach the web API server as one report, in call order,
 * with the fields the server records. After app init it reports a play start and a real play start
 * for video v200101 of show s2001, with playFrom set to detail. It then reports a click from
 * search. The finally block sets the static playFrom back to playlist and stops the server, so
 * later tests in the same process are not affected.
 */
package com.youku.tv.assistant.statis;

import static org.junit.Assert.assertEquals;

import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.AppInfo2;
import com.youku.tv.assistant.models.VideoUrlBean;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class StatisManager2Test {

    @Test
    public void playStartRealPlayStartAndClickSourceReachTheStatisEndpoint() throws Exception {
        WebApiServer server = StandIns.startWebApi();
        try {
            Robolectric.buildActivity(LauncherActivity.class).setup();
            while (!AppContext2.getInstance().initialized) {
                StandIns.run(100);
            }
            VideoUrlBean video = new VideoUrlBean();
            video.vid = "v200101";
            video.title = "星辰 第1集";
            // playFrom is static and supplies the report's "from" field, which the test expects as
            // "detail".
            StatisManager2.playFrom = FromType.detail;
            StatisManager2.getInstance().reportPlayVVStart(video, "s2001");
            // Each 300 ms pause lets the report arrive before the next call, so list positions 0,
            // 1 and 2 match the call order.
            StandIns.run(300);
            StatisManager2.getInstance().reportPlayRealVVStart(video, "s2001");
            StandIns.run(300);
            StatisManager2.getInstance().reportClickVV(FromType.search);
            StandIns.run(300);

            List<Map<String, String>> reports = server.reports();
            assertEquals(3, reports.size());
            Map<String, String> play = reports.get(0), real = reports.get(1), click = reports.get(2);
            assertEquals("play", play.get("action"));
            assertEquals("detail", play.get("from"));
            assertEquals("s2001", play.get("showid"));
            assertEquals("v200101", play.get("vid"));
            assertEquals("星辰 第1集", play.get("title"));
            assertEquals("playVVStart", play.get("eventType"));
            // Every play report carries the guid held by AppInfo2.
            assertEquals(AppInfo2.guid, play.get("guid"));
            assertEquals("playRealVVStart", real.get("eventType"));
            assertEquals("1", real.get("targetDeviceType"));
            assertEquals("click", click.get("action"));
            assertEquals("search", click.get("from"));
        } finally {
            StatisManager2.playFrom = FromType.playlist;
            server.stop();
        }
    }
}
