/*
 * Loads channel show lists page by page from the remote API and keeps them per channel id. Three
 * sparse arrays keyed by channel id share this state: the pager parameters (page number, page
 * size, total, filter), the shows accumulated so far, and an in-flight flag. getShowList returns
 * the cached list, or returns null and starts the first request; each later requestShows call
 * advances the page and appends its results. Every completion is announced on
 * ACTION_CHANNEL_SHOW_LIST with the channel id, the reload flag and, on success, the accumulated
 * size, plus a "flag" entry once all shows are loaded.
 */
package com.youku.tv.assistant.manager;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest.IHttpRequestCallBack;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.models.ChannelShowResult;
import com.youku.tv.assistant.models.PagerParam;
import com.youku.tv.assistant.models.ShowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道节目数据管理器
 * 
 */
public class ShowListManager extends AbstractBroadcastManager {
    /**
     * Pager state per channel; an entry's absence marks the channel as cleared or not yet
     * requested.
     */
    private SparseArray<PagerParam<ShowInfo>> pagerParams = new SparseArray<PagerParam<ShowInfo>>();
    /**
     * Accumulates every page received for a channel, not only the latest.
     */
    private SparseArray<List<ShowInfo>> showLists = new SparseArray<List<ShowInfo>>();
    /**
     * At most one request per channel runs at a time; unknown channels read as false.
     */
    private SparseBooleanArray loadingFlags = new SparseBooleanArray();
    private static ShowListManager instance;

    private ShowListManager() {

    }

    public static ShowListManager getInstance() {
        if (instance == null) {
            synchronized (ShowListManager.class) {
                if (instance == null) {
                    instance = new ShowListManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取频道数据
     * 
     * @param channelId
     * @param filter
     * @param reload
     */
    public synchronized List<ShowInfo> getShowList(final int channelId, String filter, boolean reload) {
        // Dropping both entries makes the next request build a fresh PagerParam, so loading
        // restarts from the first page.
        if (reload) {
            showLists.remove(channelId);
            pagerParams.remove(channelId);
        }
        List<ShowInfo> list = showLists.get(channelId);
        if (list == null) {
            requestShows(channelId, filter);
            return null;
        }
        return list;
    }

    /**
     * 清除频道缓存
     * 
     * @param channelId
     */
    public void clearChannel(int channelId) {
        // Also resets the loading flag so a new request can start at once; a response from the
        // older request then finds no pager entry and is discarded.
        loadingFlags.put(channelId, false);
        showLists.remove(channelId);
        pagerParams.remove(channelId);
    }

    /**
     * 请求数据
     * 
     * @param channelId
     */
    public void requestShows(final int channelId, String filter) {
        // A call made while loading returns without advancing the page, so no page is skipped.
        if (loadingFlags.get(channelId)) {
            return;
        }
        loadingFlags.put(channelId, true);
        Log.i("s_tag", "[ChannelManager]请求数据cid=" + channelId + " / filter=" + filter);
        IHttpRequestCallBack<ChannelShowResult> callBack = new IHttpRequestCallBack<ChannelShowResult>() {

            @Override
            public void onSuccess(HttpRequestManager<ChannelShowResult> requestManager) {
                ChannelShowResult result = requestManager.getDataObject();
                PagerParam<ShowInfo> mPageParam = pagerParams.get(channelId);
                boolean reload = false;
                int resultSize = 0;
                // No pager entry means the channel was cleared while this request ran; any result
                // is thrown away and listeners are told to reload.
                if (mPageParam == null) {
                    showLists.remove(channelId);
                    reload = true;
                    Log.e("s_tag", "[ChannelManager]cid=" + channelId + " (PagerParam is null)");
                } else {
                    // An error or empty result appends nothing and still sends the success code,
                    // with size 0.
                    if (result != null && result.code == 0 && result.data != null) {
                        mPageParam.total = result.data.total;
                        // When data is present, items must be non-null.
                        int length = result.data.items.length;
                        if (length > 0) {
                            List<ShowInfo> list = showLists.get(channelId);
                            if (list == null) {
                                list = new ArrayList<ShowInfo>();
                                showLists.put(channelId, list);
                            }
                            ShowInfo info;
                            PlayListManager manager = PlayListManager.getInstance();
                            for (int i = 0; i < length; i++) {
                                info = result.data.items[i];
                                // Each show is checked against the play list database before it is
                                // added.
                                info.isInPlayList = manager.existsInDB(info.toPlayInfo());
                                list.add(info);
                            }
                            // This is the total accumulated for the channel, which is what the
                            // comparison with the total uses.
                            resultSize = list.size();
                        }
                    }
                }
                loadingFlags.put(channelId, false);
                Bundle bundle = new Bundle();
                bundle.putInt("channel_id", channelId);
                bundle.putInt("data", resultSize);
                bundle.putBoolean("reload", reload);
                // The reload check runs first, so a null pager never reaches the total. Example:
                // total 45 and 20 per page gives sizes 20, 40 and 45; only the third page sets
                // "flag".
                if (!reload && resultSize >= mPageParam.total) {
                    bundle.putBoolean("flag", true);
                }
                AppContext2.getInstance().getBroadcastManager().send("ACTION_CHANNEL_SHOW_LIST", 1048578, bundle);
                Log.i("s_tag", "[ChannelManager]请求完成->成功 : cid=" + channelId + " / resultSize=" + resultSize);
            }

            @Override
            public void onFailed(String failReason) {
                Log.e("s_tag", "[ChannelManager]请求完成->failReason=" + failReason);
                PagerParam<ShowInfo> mPageParam = pagerParams.get(channelId);
                boolean reload;
                // A failed first page asks listeners to reload; a failed later page steps
                // pageNumber back, so the next call retries it (page 3 fails, drops to 2, and the
                // next request asks for 3 again).
                if ((mPageParam != null && mPageParam.pageNumber == 1)) {
                    reload = true;
                } else {
                    if (mPageParam != null && mPageParam.pageNumber > 1) {
                        mPageParam.pageNumber--;
                    }
                    reload = false;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("channel_id", channelId);
                bundle.putBoolean("reload", reload);
                AppContext2.getInstance().getBroadcastManager().send("ACTION_CHANNEL_SHOW_LIST", 1048581,
                        bundle);
                loadingFlags.put(channelId, false);
            }
        };
        // The first request creates the pager with 20 shows per page and its default page number;
        // every later request increments the page number.
        PagerParam<ShowInfo> mPageParam = pagerParams.get(channelId);
        if (mPageParam == null) {
            mPageParam = new PagerParam<ShowInfo>();
            mPageParam.pageSize = 20;
            
            // 频道 -101 每页 10 条
            if ("-101".equals(String.valueOf(channelId))) {
                mPageParam.pageSize = 10;
            }
            
            pagerParams.put(channelId, mPageParam);
        } else {
            mPageParam.pageNumber++;
        }
        // The filter is replaced on each request, so pages fetched with different filters can
        // collect in the same list unless the caller reloads or clears the channel.
        mPageParam.filter = filter;
        RemoteApi.fetchChannelShows(String.valueOf(channelId), mPageParam, callBack);
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {

    }

}
