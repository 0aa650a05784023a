/*
 * Checks the play list that PlayListManager keeps in the PlayInfoBean table of
 * AppContext2.database. init2 loads the rows the user added, and falls back to the web API's
 * default list, saving it, only when the table is gone. updatePlayListData2 refreshes a saved show
 * from the web API. Both tests start the app through PlayListHost and read the manager's live
 * list, which init2 fills asynchronously.
 */
package com.youku.tv.assistant.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.ui.fragmnets.PlayListHost;
import com.youku.tv.assistant.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class PlayListManagerTest {

    @Test
    public void defaultListComesOnlyWhenTheTableIsEmpty() throws Exception {
        WebApiServer server = StandIns.startWebApi();
        PlayListHost.startApp();
        // Marks the app as past its first use, so the default list that appears later comes from
        // the missing table and not from a first run.
        new PrefsHelper(AppContext2.getInstance(), "TVAssistant").putBoolean("IS_FIRST_USE", false);
        PlayListManager manager = PlayListManager.getInstance();
        // This same list object is cleared and refilled in place by init2, so it is read again
        // after each step.
        List<PlayInfoBean> list = manager.getPlayInfoList();

        // a show the user added: the list is what the table holds
        PlayInfoBean added = new PlayInfoBean();
        added.setShowid("s2002");
        manager.savePlayInfoToLocalDB2(added);
        list.clear();
        // With the table holding only s2002, the reloaded list must be that one row and no default
        // shows.
        manager.init2();
        StandIns.run(1500);
        assertEquals(1, list.size());
        assertEquals("s2002", list.get(0).getShowid());

        // no table: the web API's default list, saved
        AppContext2.database.dropTable(PlayInfoBean.class);
        list.clear();
        manager.init2();
        StandIns.run(1500);
        List<String> shows = new ArrayList<String>();
        for (PlayInfoBean row : list) {
            shows.add(row.getShowid());
        }
        assertTrue(shows.containsAll(Arrays.asList("s2001", "s1001", "s3001")));
        assertFalse(shows.contains("s2002"));
        // Finding s2001 in the table shows that the default list was saved, not only shown.
        assertTrue(manager.existsShowInDB("s2001"));
        server.stop();
    }

    @Test
    public void anAddedShowIsUpdatedInTheTableBySync() throws Exception {
        WebApiServer server = StandIns.startWebApi();
        PlayListHost.startApp();
        PlayListManager manager = PlayListManager.getInstance();
        PlayInfoBean added = new PlayInfoBean();
        added.setShowid("s2002");
        added.setLastepisode_videoid("old");
        manager.savePlayInfoToLocalDB2(added);

        // Syncs the manager's own list, which holds the show just saved with lastepisode_videoid
        // "old".
        manager.updatePlayListData2(manager.getPlayInfoList());
        StandIns.run(1000);
        // get(0) relies on the table holding only this one row.
        PlayInfoBean saved = AppContext2.database.findAll(PlayInfoBean.class).get(0);
        assertTrue(saved.isHasUpdate());
        // The flag is set and the video id is replaced, so the sync wrote the web API's newer
        // episode back into the row.
        assertFalse("old".equals(saved.getLastepisode_videoid()));
        server.stop();
    }
}
