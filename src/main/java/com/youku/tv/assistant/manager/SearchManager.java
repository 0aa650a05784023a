/*
 * Holds search state as one shared instance: trending keywords for a category, the latest search
 * results and recent search keywords. Keyword and result requests go out through RemoteApi. Their
 * callbacks refill the in-memory lists and then announce the change by broadcast, so screens read
 * getKeywordItems or getSearchResults once the matching action arrives. Each search also stores
 * its keyword as a timestamped record in the app database. loadSearchRecords reads up to ten of
 * those records back into the list that obtainRecord searches when it reuses a record.
 */
package com.youku.tv.assistant.manager;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.baseproject.db.exception.DbException;
import com.baseproject.db.sqlite.Selector;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.models.KeywordResult;
import com.youku.tv.assistant.models.SearchRecordItem;
import com.youku.tv.assistant.models.SearchResult;
import com.youku.tv.assistant.models.ShowInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchManager extends AbstractBroadcastManager {
    /**
     * Created lazily by getInstance; the second null check inside the class lock stops a thread
     * that waited on the lock from building a second instance.
     */
    private static SearchManager instance;
    
    private List<KeywordResult.KeywordItem> keywordItems;
    private List<ShowInfo> searchResults;
    private List<SearchRecordItem> searchRecords;
    
    private SearchManager(){
        keywordItems = new ArrayList<KeywordResult.KeywordItem>();
        searchResults = new ArrayList<ShowInfo>();
        searchRecords = new ArrayList<SearchRecordItem>(); 
    }

    public static SearchManager getInstance() {
        if (instance == null) {
            synchronized(SearchManager.class) {
                if (instance == null) {
                    instance = new SearchManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Returns false and adds no actions to the filter below; this class declares no broadcast
     * handling of its own and only sends broadcasts.
     */
    @Override
    protected boolean registerReceiver() {
        return false;
    }
    
    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {

    }
    
    // Reuses a loaded record with the same keyword (refreshing its time), otherwise creates a new one
    private SearchRecordItem obtainRecord(String keyword){
        SearchRecordItem item = null;
        // Matches only against records in memory, meaning those read by loadSearchRecords and not
        // yet cleared. A keyword missing from that list, such as one older than the ten loaded,
        // gets a new object.
        if (searchRecords != null) {
            for (int i=0; i<searchRecords.size(); i++) {
                item = searchRecords.get(i);
                if (keyword.equals(item.keyword)) {
                    item.datetime = System.currentTimeMillis();
                    break;
                }
                // Reset for each non-matching entry, so leaving the loop without a break leaves
                // item null and triggers creation below.
                item = null;
            }
        }
        if (item == null) {
            item = new SearchRecordItem();
            item.keyword = keyword;
            item.datetime = System.currentTimeMillis();
        }
        return item;
    }

    public List<KeywordResult.KeywordItem> getKeywordItems() {
        return keywordItems;
    }

    public void clearAll() {
        if (keywordItems != null) {
            keywordItems.clear();
        }
        if (searchResults != null) {
            searchResults.clear();
        }
        if (searchRecords != null) {
            searchRecords.clear();
        }
    }

    @Override
    public void release() {
        super.release();
        clearAll();
    }
    
    public void loadKeywords(String category) {
        RemoteApi.fetchKeywords(category, new IHttpRequest.IHttpRequestCallBack<KeywordResult>() {

            @Override
            public void onSuccess(HttpRequestManager<KeywordResult> requestManager) {
                KeywordResult result = requestManager.getDataObject();
                // A null body, a non-zero code or an empty data array leaves the current keywords
                // as they are. The list is replaced and the broadcast sent only when at least one
                // keyword came back.
                if (result != null && result.code == 0) {
                    if (result.data != null && result.data.length > 0) {
                        keywordItems.clear();
                        for (int i=0; i<result.data.length; i++) {
                            keywordItems.add(result.data[i]);
                        }
                        AppContext2.getInstance().getBroadcastManager().send("ACTION_KEYWORD_LIST", 1048578);
                    }
                }
            }

            @Override
            public void onFailed(String failReason) {
                
            }
        });
    }
    
    public List<ShowInfo> getSearchResults() {
        return searchResults;
    }

    /**
     * Removes every stored record from the database, but the in-memory searchRecords list keeps
     * its entries until loadSearchRecords or clearAll runs.
     */
    public void clearSearchHistory() {
        try {
            AppContext2.getInstance();
            AppContext2.database.deleteAll(SearchRecordItem.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            RemoteApi.fetchSearchResults(keyword, new IHttpRequest.IHttpRequestCallBack<SearchResult>() {

                @Override
                public void onSuccess(HttpRequestManager<SearchResult> requestManager) {
                    SearchResult result = requestManager.getDataObject();
                    if (result != null && result.code == 0) {
                        // An empty data array still clears the old results and sends the
                        // broadcast, so listeners get an empty list rather than stale results.
                        if (result.data != null) {
                            searchResults.clear();
                            final PlayListManager playListMgr = PlayListManager.getInstance();
                            for (int i=0; i<result.data.length; i++) {
                                final ShowInfo show = result.data[i];
                                show.isInPlayList = playListMgr.existsInDB(show.toPlayInfo());
                                searchResults.add(show);
                            }
                            AppContext2.getInstance().getBroadcastManager().send("ACTION_SEARCH_RESULT_LIST", 1048578);
                        }
                    }
                }

                @Override
                public void onFailed(String failReason) {
                    // Failure uses the same action with a different value, so listeners must read
                    // that value to tell it from new results; the old results stay in the list.
                    AppContext2.getInstance().getBroadcastManager().send("ACTION_SEARCH_RESULT_LIST", 1048581);
                }
            });
            
            // Runs as soon as the request is issued, without waiting for its outcome, so a keyword
            // is recorded even when the search fails. A reused object is the one read from the
            // database and reaches saveOrUpdate with its refreshed time.
            final SearchRecordItem item = obtainRecord(keyword);
            try {
                AppContext2.getInstance();
                AppContext2.database.saveOrUpdate(item);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public List<SearchRecordItem> loadSearchRecords() {
        try {
            AppContext2.getInstance();
            // Replaces the field with at most ten records ordered by datetime, with the boolean
            // choosing the direction. On DbException the previous list is kept and returned.
            searchRecords = AppContext2.database.findAll(Selector.from(SearchRecordItem.class).limit(10).orderBy("datetime", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return searchRecords;
    }
}
