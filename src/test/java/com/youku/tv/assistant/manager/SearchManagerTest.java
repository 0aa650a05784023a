/*
 * Checks SearchManager against the web API. search fills getSearchResults with the matching shows,
 * and each search writes its keyword to a history. loadSearchRecords returns that history newest
 * first, with one row per keyword and ten rows at most. Setup starts the web API, waits for
 * AppContext2 and clears both results and history, so each test begins empty.
 */
package com.youku.tv.assistant.manager;

import static org.junit.Assert.assertEquals;

import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.models.SearchRecordItem;
import com.youku.tv.assistant.models.ShowInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchManagerTest {

    private WebApiServer server;

    @Before
    public void startApp() throws Exception {
        server = StandIns.startWebApi();
        RuntimeEnvironment.getApplication();
        // Waits at most 100 × 50 ms; after about 5 s it goes on even if startup has not finished.
        for (int i = 0; i < 100 && !AppContext2.getInstance().initialized; i++) {
            StandIns.run(50);
        }
        // The manager is a shared instance, so results and history from another test are cleared
        // here.
        SearchManager.getInstance().clearAll();
        SearchManager.getInstance().clearSearchHistory();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void searchGivesTheShowsWhoseNameHoldsTheKeywordAndNoOthers() throws Exception {
        SearchManager manager = SearchManager.getInstance();
        manager.search("星");
        // Results arrive asynchronously; the loop stops at the first non-empty result or after
        // about 5 s.
        for (int i = 0; i < 100 && manager.getSearchResults().isEmpty(); i++) {
            StandIns.run(50);
        }
        List<String> ids = new ArrayList<String>();
        for (ShowInfo show : manager.getSearchResults()) {
            ids.add(show.showid);
        }
        // Both the membership and the order of the ids must match exactly.
        assertEquals("[s1001, s1004, s3001]", ids.toString());
    }

    @Test
    public void historyIsNewestFirstWithOneRowAKeywordAndTenAtMost() throws Exception {
        SearchManager manager = SearchManager.getInstance();
        for (String keyword : new String[] {"长安", "星", "海边", "长安"}) {
            // The short sleep keeps consecutive searches from sharing a clock reading, since the
            // order checked below is by recency.
            Thread.sleep(5);
            manager.search(keyword);
            manager.loadSearchRecords();
        }
        // Searching the first keyword again moves it to the front instead of adding a second row,
        // so four searches leave three rows.
        assertEquals("[长安, 海边, 星]", keywords(manager.loadSearchRecords()));

        for (int i = 0; i < 9; i++) {
            Thread.sleep(5);
            manager.search("k" + i);
        }
        List<SearchRecordItem> records = manager.loadSearchRecords();
        // Three old rows plus nine new ones make twelve. The cap keeps ten: k8 down to k0, then
        // the newest old keyword; the two older keywords are dropped.
        assertEquals(10, records.size());
        assertEquals("k8", records.get(0).keyword);
        assertEquals("长安", records.get(9).keyword);
        // Lets queued looper work run before @After stops the server.
        StandIns.run(300);
    }

    /**
     * Joins the keywords into one list string, so the order can be checked in a single comparison.
     */
    private static String keywords(List<SearchRecordItem> records) {
        List<String> keywords = new ArrayList<String>();
        for (SearchRecordItem record : records) {
            keywords.add(record.keyword);
        }
        return keywords.toString();
    }
}
