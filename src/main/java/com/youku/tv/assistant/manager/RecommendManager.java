/*
 * Fetches the recommend list from the server, keeps the parsed entries in reputationList, and
 * announces the outcome as ACTION_ON_PLUGINDATA_RECOMMEND broadcasts. A handled response sends
 * 1048576, and a failure sends 1048581 with the error text in the bundle. Callers read the stored
 * list through getReputationList once they are notified.
 */
package com.youku.tv.assistant.manager;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.youku.multiscreensdk.common.utils.JsonUtils;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.models.RecommendLikeResult;
import com.youku.tv.assistant.models.ReputationInfo;

import java.util.List;

public class RecommendManager extends AbstractBroadcastManager {
	private static final String TAG = RecommendManager.class.getSimpleName();
	
	/**
	 * Created when the class loads, so getInstance needs no null check or lock.
	 */
	private static RecommendManager instance = new RecommendManager();
	public static RecommendManager getInstance() {
		return instance;
	}

	/**
	 * Null until a response with data arrives. A later response without data leaves the previous
	 * list in place.
	 */
	private List<ReputationInfo> reputationList = null;

	public List<ReputationInfo> getReputationList() {
		return reputationList;
	}

	private RecommendManager() {
	}


	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
	}
	
	/**
	 * Both callbacks broadcast, so listeners hear about every completed request. Parse errors are
	 * routed through onFailed and give the 1048581 broadcast with the exception text.
	 */
	public void requestDataList2() {
        Log.d(TAG, "requestDataList().. ");
        RemoteApi remote = new RemoteApi();
        remote.fetchRecommendList(new IHttpRequest.IHttpRequestCallBack<String>() {
            @Override
            public void onFailed(String error) {
                FileLogger.debug(TAG, "requestDataList() error , " + error);
                Bundle bundle = new Bundle();
                bundle.putString("data", error);
                AppContext2.getInstance().getBroadcastManager().send("ACTION_ON_PLUGINDATA_RECOMMEND",
                                1048581, bundle);
            }

            @Override
            public void onSuccess(HttpRequestManager<String> manager) {
                String result = manager.getDataString();
                FileLogger.debug(TAG, "requestDataList() onSuccess , result = "
                        + result);
                RecommendLikeResult mReputationResult;
                try {
                    mReputationResult = JsonUtils.parseObject(result,
                            RecommendLikeResult.class);
                } catch (JSONException e) {
                    onFailed(e.toString());
                    return;
                } catch (Exception e) {
                    onFailed(e.toString());
                    return;
                }
                // A null result or null data still sends 1048576 below. Listeners may therefore
                // see a null list, or the list kept from an earlier response.
                if (mReputationResult != null && mReputationResult.data != null) {
                    reputationList = mReputationResult.data;
                }
                
                AppContext2.getInstance().getBroadcastManager().send("ACTION_ON_PLUGINDATA_RECOMMEND",
                                1048576);
            }
        });
    }

}
