/*
 * Fetches reputation entries from the server and flattens them into one list. When the response
 * flags an update, it broadcasts ACTION_ON_PLUGINDATA_CHANGED with code 1048578 and persists the
 * list to the local database. loadFromDb and saveToDb wrap the database, so stored entries can be
 * read without a request. Failures, parse errors included, only log and show a short toast with
 * the error text.
 */
package com.youku.tv.assistant.manager;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.baseproject.db.exception.DbException;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.youku.multiscreensdk.common.utils.JsonUtils;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.models.ReputationInfo;
import com.youku.tv.assistant.models.ReputationResult;
import com.youku.tv.assistant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ReputationManager extends AbstractBroadcastManager {

	private static final String TAG = ReputationManager.class.getSimpleName();

	/**
	 * Created when the class loads, so getInstance needs no null check or lock.
	 */
	private static ReputationManager instance = new ReputationManager();

	public static ReputationManager getInstance() {
		return instance;
	}

	private List<ReputationInfo> reputationList = null;

	private ReputationManager() {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	/**
	 * Returns all stored rows. If the query throws DbException, the error is only logged and null
	 * is returned.
	 */
	public List<ReputationInfo> loadFromDb() {
		List<ReputationInfo> list = null;
		try {
			list = AppContext2.database.findAll(ReputationInfo.class);
		} catch (DbException e) {
			Log.d(TAG, "getReputationDataFromLocalDB error", e);
		}
		return list;
	}

	/**
	 * The table is dropped before saving, so rows missing from dataList do not survive. A
	 * DbException from either step is only logged.
	 */
	public void saveToDb(List<ReputationInfo> dataList) {
		try {
			AppContext2.database.dropTable(ReputationInfo.class);
			AppContext2.database.saveOrUpdateAll(dataList);
		} catch (DbException e) {
			Log.d(TAG, "saveReputationDataToLocalDB error", e);
		}
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
	}

	/**
	 * The given list is passed to RemoteApi with the callback. On success, channels are
	 * concatenated in order and each entry is converted before anything is broadcast or saved.
	 */
	public void requestReputationList(final List<ReputationInfo> list) {
		Log.d(TAG, "requestReptationInfoList().. ");
		RemoteApi remote = new RemoteApi();
		remote.fetchReputationInfo(new IHttpRequest.IHttpRequestCallBack<String>() {
			@Override
			public void onFailed(String error) {
				Log.d(TAG, "requestReptationInfoList() error , " + error);
				// Shows the error text as given, which for a parse failure is the exception's
				// toString.
				ToastUtils.showShort(AppContext2.getInstance(), error);
			}

			@Override
			public void onSuccess(HttpRequestManager<String> manager) {
				String result = manager.getDataString();
				ReputationResult reputationResult;
				try {
					reputationResult = JsonUtils.parseObject(result,
							ReputationResult.class);
				} catch (JSONException e) {
					onFailed(e.toString());
					return;
				} catch (Exception e) {
					onFailed(e.toString());
					return;
				}
				List<ReputationInfo> reputationList = new ArrayList<ReputationInfo>();
				if (reputationResult != null) {
					for (int j = 0; j < reputationResult.data.channel_shows.size(); j++) {
						reputationList.addAll(reputationResult.data.channel_shows.get(j).items);
					}
					for (ReputationInfo info : reputationList) {
						info.convertToString();
					}

					Bundle bundle = new Bundle();
					// Only update == 1 triggers the broadcast and the save. The count sent comes
					// from data.count, not from the list size; for example, count 5 with 3 items
					// sends 5. Any other value only logs.
					if(reputationResult.data.update == 1){
    					bundle.putInt("data", reputationResult.data.count);
                        bundle.putString("PLUGIN_TYPE", "2");
                        bundle.putString("UPDATE_COUNT", "更新" + reputationResult.data.count + "部");
                        // When update == 1, the first item's name is sent if the list has any items.
                        if (!reputationList.isEmpty()) {
                            bundle.putString("UPDATE_CONTENT", reputationList.get(0).getShowname()+ "等");
                        }
                        AppContext2.getInstance()
                                .getBroadcastManager().send(
                                        "ACTION_ON_PLUGINDATA_CHANGED",
                                        1048578,
                                        bundle);
    
                        // Replaces every stored row with this response's entries, after the
                        // broadcast has been sent.
                        saveToDb(reputationList);
					} else {
						Log.d(TAG, "reputationResult.data.update  data is null");
					}
				}
			}

		}, list);
	}
}
