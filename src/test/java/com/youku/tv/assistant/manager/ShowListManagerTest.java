/*
 * Checks that ShowListManager loads channel 96 in pages of twenty. On ACTION_CHANNEL_SHOW_LIST it
 * broadcasts the count loaded so far under "data" and whether the last page is reached under
 * "flag". The test writes an enlarged copy of the web API data file and starts a server on it. It
 * points the app there through the assistant.api.host property and keeps the latest broadcast
 * bundle in a field, read after each step.
 */
package com.youku.tv.assistant.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.core.broadcast.BroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShowListManagerTest {

    private WebApiServer server;
    /**
     * Each broadcast overwrites this field, so the assertions see only the most recent bundle.
     */
    private Bundle last;
    private BroadcastReceiver receiver;

    @After
    public void stop() {
        server.stop();
        AppContext2.getInstance().getBroadcastManager().unregister(receiver);
        // The shared manager caches channel 96; clearing it keeps the 29 shows out of later tests.
        ShowListManager.getInstance().clearChannel(96);
    }

    @Test
    public void pagesOfTwentyUntilTheTotalIsLoadedThenTheLastPageFlag() throws Exception {
        // The stand-in's four films and 25 more: 29 in channel 96.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(WebApiServer.DEFAULT_DATA)),
                StandardCharsets.UTF_8));
        JSONArray shows = data.getJSONArray("shows");
        for (int i = 0; i < 25; i++) {
            // A clone is changed so that setting showid leaves the first show's entry as it was.
            JSONObject copy = (JSONObject) shows.getJSONObject(0).clone();
            // The copies get ids m0 to m24 in order, so the last show loaded is m24.
            copy.put("showid", "m" + i);
            shows.add(copy);
        }
        File file = File.createTempFile("webapi", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server choose a free port, which baseUrl then carries.
        server = WebApiServer.start(0, file.getPath());
        // The property is set before the wait for initialization, so the app reaches this server
        // and not the default one.
        System.setProperty("assistant.api.host", server.baseUrl());
        while (AppContext2.getInstance() == null || !AppContext2.getInstance().initialized) {
            StandIns.run(50);
        }
        BroadcastManager broadcasts = AppContext2.getInstance().getBroadcastManager();
        receiver = broadcasts.createReceiver(new BroadcastManager.BroadcastCallback() {
            @Override
            public void onReceive(String action, int type, Bundle bundle) {
                last = bundle;
            }
        });
        broadcasts.register(receiver, new IntentFilter("ACTION_CHANNEL_SHOW_LIST"));
        ShowListManager manager = ShowListManager.getInstance();

        // First page: 20 of the 29 shows, so the last-page flag is still false.
        manager.getShowList(96, "", true);
        StandIns.run(800);
        assertEquals(20, last.getInt("data"));
        assertFalse(last.getBoolean("flag"));
        // Read back with false, the call returns the 20 shows held so far.
        assertEquals(20, manager.getShowList(96, "", false).size());

        // The next page brings the other 9: 20 + 9 = 29 equals the total, so the flag turns true.
        manager.requestShows(96, "");
        StandIns.run(800);
        assertEquals(29, last.getInt("data"));
        assertTrue(last.getBoolean("flag"));
        // Index 28 is the 29th and last show, the final copy added.
        assertEquals("m24", manager.getShowList(96, "", false).get(28).showid);
    }
}
