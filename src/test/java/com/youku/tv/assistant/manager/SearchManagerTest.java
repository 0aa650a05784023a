package com.youku.tv.assistant.manager;

import static org.junit.Assert.assertEquals;

import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.models.SearchRecordItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchManagerTest {

    private WebApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void historyIsNewestFirstWithOneRowAKeywordAndTenAtMost() throws Exception {
        server = StandIns.startWebApi();
        while (AppContext2.getInstance() == null || !AppContext2.getInstance().initialized) {
            StandIns.run(50);
        }
        SearchManager manager = SearchManager.getInstance();
        manager.clearSearchHistory();
        for (String keyword : new String[] {"长安", "星", "海边", "长安"}) {
            Thread.sleep(5);
            manager.search(keyword);
            manager.loadSearchRecords();
        }
        assertEquals("长安 海边 星", keywords(manager.loadSearchRecords()));

        for (int i = 0; i < 9; i++) {
            Thread.sleep(5);
            manager.search("k" + i);
        }
        List<SearchRecordItem> records = manager.loadSearchRecords();
        assertEquals(10, records.size());
        assertEquals("k8", records.get(0).keyword);
        assertEquals("长安", records.get(9).keyword);
        StandIns.run(300);
    }

    private static String keywords(List<SearchRecordItem> records) {
        StringBuilder sb = new StringBuilder();
        for (SearchRecordItem record : records) {
            sb.append(sb.length() > 0 ? " " : "").append(record.keyword);
        }
        return sb.toString();
    }
}
