/*
 * Checks how PlayRecordManager.saveRecords merges a second batch into the saved play records, one
 * per showid. For each show the record with the later history.lastupdate wins, and shows not yet
 * saved are appended. updatedCount counts the rows the merge changed, and both the in-memory
 * records and the PlayRecordItem table must agree with the result.
 */
package com.youku.tv.assistant.manager;

import static org.junit.Assert.assertEquals;

import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.models.PlayRecordItem;
import com.youku.tv.assistant.models.PlayRecordedItemHistory;
import com.youku.tv.assistant.ui.fragmnets.PlayListHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayRecordManagerTest {

    /**
     * Seconds since the epoch, the unit lastupdate is given in below; 86400 is one day and 3600
     * one hour.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;

    @Test
    public void mergeKeepsTheNewerRecordOfEachShowAndAddsTheOthers() throws Exception {
        PlayListHost.startApp();
        PlayRecordManager manager = PlayRecordManager.getInstance();
        // First batch: s2001 saved now, s1001 saved ten days ago.
        manager.saveRecords(Arrays.asList(record("s2001", "local", NOW), record("s1001", "local", NOW - 86400 * 10)));

        // Trace: s2001 one day old loses to the local one from now; s1001 one hour old beats the
        // ten-day-old local one; s3001 is new. One replacement plus one addition gives
        // updatedCount 2.
        manager.saveRecords(Arrays.asList(record("s2001", "remote", NOW - 86400),
                record("s1001", "remote", NOW - 3600), record("s3001", "remote", NOW - 7200)));

        assertEquals(2, manager.updatedCount);
        assertEquals("local", manager.findRecord("s2001").history.v);
        assertEquals("remote", manager.findRecord("s1001").history.v);
        // The new show comes third, after the two shows that were already saved.
        assertEquals("s3001", manager.getRecords().get(2).showid);
        int remote = 0;
        for (PlayRecordItem saved : AppContext2.database.findAll(PlayRecordItem.class)) {
            remote += "remote".equals(saved.history.v) ? 1 : 0;
        }
        // The table ends with remote s1001 and s3001 plus local s2001: two remote rows out of
        // three.
        assertEquals(2, remote);
        assertEquals(3, AppContext2.database.findAll(PlayRecordItem.class).size());
    }

    private static PlayRecordItem record(String showid, String vid, long lastupdate) {
        PlayRecordItem item = new PlayRecordItem();
        item.showid = showid;
        item.history = new PlayRecordedItemHistory();
        item.history.v = vid;
        item.history.lastupdate = lastupdate;
        return item;
    }
}
