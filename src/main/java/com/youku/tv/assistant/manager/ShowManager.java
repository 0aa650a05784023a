/*
 * Serves per-show data to screens: show detail, the full episode list and recommended shows, each
 * keyed by show id. Getters return what is already held, or return null while they start a
 * RemoteApi request. The request callback stores the data and sends a broadcast carrying the show
 * id, after which callers ask again. Details are cached for ten minutes. Episode lists are fetched
 * page by page until the reported total is reached, with up to three retries per page while the
 * network is up, and each episode is flagged from played-episode rows kept in the app database.
 */
package com.youku.tv.assistant.manager;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.baseproject.db.exception.DbException;
import com.baseproject.db.sqlite.Selector;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.NetworkUtil2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.models.DetailResult;
import com.youku.tv.assistant.models.EpisodeItem;
import com.youku.tv.assistant.models.EpisodeListResult;
import com.youku.tv.assistant.models.PagerParam;
import com.youku.tv.assistant.models.RecommendResult;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.models.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowManager extends AbstractBroadcastManager {
    /**
     * Show id to cached detail. The LruCache is built without a sizeOf override, so each entry
     * counts as one, and the limit of 1024 * 1024 << 2 = 4,194,304 applies to the number of
     * entries, not bytes.
     */
    private LruCache<String, CacheEntry> detailCache;
    /**
     * Show id to paging state. An entry exists from the first getVideoList call until
     * clearVideoList or release removes it, and when it is gone, pending page callbacks drop their
     * data.
     */
    private HashMap<String, PagerParam<VideoInfo>> pagerParams;
    /**
     * Show id to recommended shows; an empty list is a placeholder showing that a request has
     * already been made.
     */
    private HashMap<String, List<ShowInfo>> recommendLists;

    private static ShowManager instance;

    private ShowManager(){
        detailCache = new LruCache<String, CacheEntry>(1024 * 1024 << 2);
        pagerParams = new HashMap<String, PagerParam<VideoInfo>>();
        recommendLists = new HashMap<String, List<ShowInfo>>();
    }

    public static ShowManager getInstance() {
        if (instance == null) {
            synchronized(ShowManager.class) {
                if (instance == null) {
                    instance = new ShowManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {
    }

    public ShowInfo getShowInfo(String showId) {
        ShowInfo showInfo = null;
        final CacheEntry entry = detailCache.get(showId);
        // An entry older than ten minutes is ignored here but stays in the cache until a new load
        // replaces it.
        if (entry != null && entry.isValid()) {
            showInfo = entry.getShowInfo();
        }

        if (showInfo == null) {
            // Returns null for now; the caller receives ACTION_SHOW_INFO with the show id once the
            // detail is cached, and then calls again.
            loadDetail(showId);
        } else {
            final PlayListManager playListMgr = PlayListManager.getInstance();
            // The play-list flag is read from the database on every cache hit, so it follows
            // changes made after the detail was cached.
            showInfo.isInPlayList = playListMgr.existsShowInDB(showInfo.showid);
        }

        return showInfo;
    }

    public List<VideoInfo> getVideoList(String showId) {
        List<VideoInfo> list = null;
        PagerParam<VideoInfo> pagerParam = pagerParams.get(showId);
        // Only the first call for a show starts loading, and that call returns null. Later calls
        // return dataList, which stays null until the first page arrives and then grows as further
        // pages come in.
        if (pagerParam == null) {
            pagerParam = new PagerParam<VideoInfo>();
            pagerParam.pageSize = 50;
            pagerParams.put(showId, pagerParam);
            loadVideoPage(showId, pagerParam);
        } else {
            list = pagerParam.dataList;
        }
        return list;
    }

    private void loadVideoPage(String showId, PagerParam<VideoInfo> pagerParam) {
        RemoteApi.fetchEpisodeList(showId, pagerParam, new VideoListCallback(showId));
    }

    public void loadDetail(String showId) {
        RemoteApi.fetchDetail(showId, new IHttpRequest.IHttpRequestCallBack<DetailResult>() {

            @Override
            public void onSuccess(HttpRequestManager<DetailResult> requestManager) {
                DetailResult detailResult = requestManager.getDataObject();
                if (detailResult != null && detailResult.code == 0) {
                    if (detailResult.data != null) {
                        // The cache key and the broadcast use the show id from the response, not
                        // the one passed in.
                        detailResult.data.isInPlayList = PlayListManager.getInstance().existsShowInDB(detailResult.data.showid);
                        CacheEntry entry = new CacheEntry(detailResult.data);
                        detailCache.put(detailResult.data.showid, entry);
                        Bundle bundle = new Bundle();
                        bundle.putString("show_id", detailResult.data.showid);
                        AppContext2.getInstance().getBroadcastManager().send("ACTION_SHOW_INFO", 1048582, bundle);
                    }
                }
                // Logged after any response, including one with a non-zero code that stored
                // nothing.
                Log.e("s_tag", "[ShowManager]requestDetail->请求完成->成功");
            }

            @Override
            public void onFailed(String failReason) {
                Log.e("s_tag", "[ShowManager]requestDetail->请求完成->failReason=" + failReason);
            }
            
        });
    }

    class CacheEntry {
        private ShowInfo showInfo;
        private long createdAt;

        public CacheEntry(ShowInfo showInfo) {
            createdAt = 0;
            this.showInfo = showInfo;
            this.createdAt = System.currentTimeMillis();
        }

        public ShowInfo getShowInfo() {
            return showInfo;
        }

        public boolean isValid() {
            // Example: an entry created at time t is valid while now - t < 600000 ms, that is,
            // until just before t + 10 minutes.
            return (showInfo != null && (System.currentTimeMillis() - createdAt) < 10 * 60 * 1000 /*10min*/);
        }
    }

    public synchronized List<ShowInfo> getRecommendList(String showId) {
        List<ShowInfo> list = recommendLists.get(showId);
        // A missing list starts a request and leaves an empty placeholder. An empty list returns
        // null without a new request, whether it is still loading, was filtered to nothing or
        // follows a failure, so only clearRecommend allows another load.
        if (list == null || list.size() == 0) {
            if (list == null) {
                list = new ArrayList<ShowInfo>();
                recommendLists.put(showId, list);
                loadRecommend(showId);
            }
            list = null;
        }

        return list;
    }

    public void clearRecommend(String showId) {
        if (recommendLists != null) {
            recommendLists.remove(showId);
        }
    }

    private void loadRecommend(String showId) {
        RemoteApi.fetchRecommendDefault(showId, new IHttpRequest.IHttpRequestCallBack<RecommendResult>() {

            @Override
            public void onSuccess(HttpRequestManager<RecommendResult> requestManager) {
                int size = 0;
                RecommendResult recommendResult = requestManager.getDataObject();
                if (recommendResult != null && recommendResult.code == 0) {
                    if (recommendResult.data != null && recommendResult.data.items != null
                            && recommendResult.data.items.length > 0) {
                        // If clearRecommend removed the placeholder before the response arrived,
                        // the response is dropped.
                        List<ShowInfo> list = recommendLists.get(showId);
                        if (list == null) {
                            return;
                        }
                        for (int i=0;i<recommendResult.data.items.length; i++) {
                            // The show itself is left out of its own recommendations.
                            if (!showId.equals(recommendResult.data.items[i].showid))
                                list.add(recommendResult.data.items[i]);
                        }
                        size = list.size();
                        Bundle bundle = new Bundle();
                        bundle.putString("show_id", showId);
                        // Sent even when every item was the show itself and the list stayed empty.
                        AppContext2.getInstance().getBroadcastManager().send("ACTION_RECOMMEND_LIST", 1048576, bundle);
                    }
                }

                Log.e("s_tag", "[ShowManager]requestRecommend->请求完成->成功 : size=" + size + " / showId=" + showId);
            }

            @Override
            public void onFailed(String failReason) {
                Bundle bundle = new Bundle();
                bundle.putString("show_id", showId);
                AppContext2.getInstance().getBroadcastManager().send("ACTION_RECOMMEND_LIST", 1048581, bundle);
                Log.e("s_tag", "[ShowManager]requestRecommend->请求完成->failReason=" + failReason);
            }
        });
    }

    public void clearVideoList(String showId) {
        pagerParams.remove(showId);
    }

    @Override
    protected void release() {
        super.release();
        // recommendLists keeps its entries here.
        detailCache.evictAll();
        pagerParams.clear();
    }

    private boolean isEpisodeSaved(String vid) {
        boolean isSaved = false;
        try {
            // A DbException leaves the result false, so the episode is treated as not played.
            isSaved = AppContext2.database.count(Selector.from(EpisodeItem.class)
                    .where("vid", "=", vid)) > 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isSaved;
    }

    public void saveEpisode(String vid) {
        // Checks first, so a vid already stored is not added again.
        if (!isEpisodeSaved(vid)) {
            try {
                final EpisodeItem item = new EpisodeItem();
                item.vid = vid;
                AppContext2.database.save(item);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    class VideoListCallback implements IHttpRequest.IHttpRequestCallBack<EpisodeListResult> {
        /**
         * Each callback carries its show id, so responses for different shows find their own
         * paging state.
         */
        private String showId;

        public VideoListCallback(String showId) {
            this.showId = showId;
        }

        @Override
        public void onSuccess(HttpRequestManager<EpisodeListResult> requestManager) {
            EpisodeListResult videoListResult = requestManager.getDataObject();
            if (videoListResult != null && videoListResult.code == 0) {
                if (videoListResult.data != null && videoListResult.data.items != null
                        && videoListResult.data.items.length > 0) {
                    final PagerParam<VideoInfo> pagerParam = pagerParams.get(showId);
                    if (pagerParam == null) {
                        return;
                    }
                    // Reset on every successful page, so each page gets its own three retries.
                    pagerParam.retryCount = 0;
                    // The total is taken from the first page only.
                    if (pagerParam.dataList == null) {
                        pagerParam.total = videoListResult.data.total;
                        pagerParam.dataList = new ArrayList<VideoInfo>();
                    }
                    VideoInfo video;
                    for (int i=0;i<videoListResult.data.items.length; i++) {
                        video = videoListResult.data.items[i];
                        video.isPlayed = isEpisodeSaved(video.videoid);
                        // Skips items the list already holds, as judged by VideoInfo.equals.
                        if (!pagerParam.dataList.contains(video)) {
                            pagerParam.dataList.add(video);
                        }
                    }
                    // Keep fetching pages until the whole list is loaded
                    if ((pagerParam.pageNumber * pagerParam.pageSize) < pagerParam.total) {
                        // Example with total 120 and pageSize 50, if the first page is number 1:
                        // after it, 50 < 120, so page 2 is fetched. After page 2, 100 < 120, so
                        // page 3 is fetched. After page 3, 150 is not below 120 and loading stops.
                        pagerParam.pageNumber++;
                        loadVideoPage(showId, pagerParam);
                    }
                    // Sent after every page, so listeners see the list grow while later pages are
                    // still loading.
                    Bundle bundle = new Bundle();
                    bundle.putString("show_id", showId);
                    AppContext2.getInstance().getBroadcastManager().send("ACTION_VIDEO_LIST", 1048576, bundle);
                }
            }

            Log.e("s_tag", "[ShowManager]requestVoideList->请求完成->成功 showId=" + showId);
        }

        @Override
        public void onFailed(String failReason) {
            Log.e("s_tag", "[ShowManager]requestVoideList->请求完成->failReason=" + failReason);
            PagerParam<VideoInfo> pagerParam = pagerParams.get(showId);
            // While connected, the same page is requested again, because pageNumber was not
            // advanced, up to three times. After that, or when offline, or when the paging state
            // was cleared, failure is broadcast with the show id.
            if (pagerParam != null && NetworkUtil2.isConnected(AppContext2.getInstance())) {
                if (pagerParam.retryCount < 3) {
                    pagerParam.retryCount++;
                    RemoteApi.fetchEpisodeList(showId, pagerParam, new VideoListCallback(showId));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("show_id", showId);
                    AppContext2.getInstance().getBroadcastManager().send("ACTION_VIDEO_LIST", 1048581, bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("show_id", showId);
                AppContext2.getInstance().getBroadcastManager().send("ACTION_VIDEO_LIST", 1048581, bundle);
            }
        }
    }
}
