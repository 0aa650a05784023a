/*
 * Fetches newly released plugin shows from the server, flattens them into one list of
 * PluginNewRelease items, keeps them in memory and in the local database, and reports each outcome
 * as an ACTION_ON_PLUGINDATA_CHANGED broadcast. requestNewRelease takes a page number. Page 0
 * checks for an update and persists the result. Pages 1 to 3 add to the in-memory list that
 * getNewReleaseList serves. No request is made above page 3. The list is loaded lazily from the
 * database and dropped by release.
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
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.models.PluginNewRelease;
import com.youku.tv.assistant.models.PluginNewReleaseResult;

import java.util.ArrayList;
import java.util.List;

public class NewReleaseManager extends AbstractBroadcastManager {

	private static final String TAG = NewReleaseManager.class.getSimpleName();

	/**
	 * Created by getInstance on its first call. The constructor is private, so getInstance is the
	 * only way to obtain an instance.
	 */
	private static NewReleaseManager instance = null;

	public static NewReleaseManager getInstance() {
		if (instance == null) {
			instance = new NewReleaseManager();
		}
		return instance;
	}

	/**
	 * Shared by getNewReleaseList and by later pages of requestNewRelease. It is null until it is
	 * first loaded from the database, and release sets it back to null.
	 */
	private List<PluginNewRelease> newReleaseList = null;

	private NewReleaseManager() {
	}

	@Override
	protected boolean registerReceiver() {
		// Returns false, and setBroadcaseFilter adds no actions, so this manager declares no
		// incoming broadcasts and only sends them.
		return false;
	}

	/**
	 * Returns every stored PluginNewRelease row. If the query throws DbException, the error is
	 * only logged and null is returned.
	 */
	public List<PluginNewRelease> loadFromDb() {
		List<PluginNewRelease> list = null;
		try {
			list = AppContext2.database.findAll(PluginNewRelease.class);
		} catch (DbException e) {
			Log.d(TAG, "getReputationDataFromLocalDB error", e);
		}
		return list;
	}

	public void requestNewRelease(final int num, final List<PluginNewRelease> showids) {
		Log.d(TAG, "requestNewReleaseDataFromServer start num = " + num);
		// Pages above 3 stop here. No request is made and a bare 1048577 notification is sent
		// without a bundle, so paging upward ends after page 3.
		if(num > 3){
			AppContext2.getInstance().getBroadcastManager().send("ACTION_ON_PLUGINDATA_CHANGED",
					1048577);
			return;
		}
		RemoteApi remote = new RemoteApi();
		// The page number and showids are passed on to RemoteApi together with the callback.
		remote.fetchNewReleaseInfo(
				new IHttpRequest.IHttpRequestCallBack<String>() {
					@Override
					public void onFailed(String error) {
						AppContext2.getInstance().getBroadcastManager().send("ACTION_ON_PLUGINDATA_CHANGED",
								1048581);
					}

					@Override
					public void onSuccess(HttpRequestManager<String> manager) {
						String result = manager.getDataString();
						PluginNewReleaseResult pluginData;
						try {
							pluginData = JsonUtils.parseObject(result,
									PluginNewReleaseResult.class);
						} catch (JSONException e) {
							// Parse errors go through onFailed, so they produce the same 1048581
							// broadcast as a network failure.
							onFailed(e.toString());
							return;
						} catch (Exception e) {
							onFailed(e.toString());
							return;
						}

						// Items from every channel are concatenated in channel order. For example,
						// two channels with 3 and 2 items give newShow 5 entries.
						List<PluginNewRelease> newShow = new ArrayList<PluginNewRelease>();
						// A null result or an empty channel list falls to the else branch, which
						// reports a count of 0.
						if (pluginData != null && pluginData.data.channel_shows.size() > 0) {
							for (int j = 0; j < pluginData.data.channel_shows.size(); j++) {
								newShow.addAll(pluginData.data.channel_shows.get(j).items);
							}

							for (PluginNewRelease show : newShow) {
								show.convertToString();
							}
							Bundle bundle = new Bundle();
							// Page 0 is the update check. Only when update is 1 is a 1048578
							// broadcast sent, carrying the count, the type and the first show
							// name, and only then is the list persisted. Any other update value
							// only logs and sends no broadcast.
							if(num == 0) {
								Log.d(TAG, "pluginData.data.update = " + pluginData.data.update);
								if (pluginData.data.update == 1){
									bundle.putInt("data", pluginData.data.count);
									bundle.putString("PLUGIN_TYPE", "1");
									bundle.putString("UPDATE_COUNT", AppContext2.getInstance().getString(R.string.playlistfragment_playrecord_update_state,pluginData.data.count));
									// When update == 1, the first item's name is sent if newShow
									// has any items.
									if (!newShow.isEmpty()) {
										bundle.putString("UPDATE_CONTENT", newShow.get(0).getShowname() + "等");
									}
									AppContext2.getInstance()
									.getBroadcastManager().send(
											"ACTION_ON_PLUGINDATA_CHANGED",
											1048578,
											bundle);
									// saveToDb replaces the whole table, so afterwards the stored
									// rows are exactly this response's items.
									saveToDb(newShow);
								} else {
									Log.d(TAG, "pluginData.data.update = " + pluginData.data.update);
								}
							} else {
								// When nothing is cached yet, the database copy is loaded and this
								// page's items are not appended. Only later pages add to the list.
								if (newReleaseList == null){
									newReleaseList = loadFromDb();
								} else {
									if(newShow != null && newShow.size() > 0){
										String preTitle = null;
										switch (num) {
										case 1:
											preTitle = AppContext2.getInstance().getString(R.string.playlistfragment_plguin_pretitle, "一");
											break;
										case 2:
											preTitle = AppContext2.getInstance().getString(R.string.playlistfragment_plguin_pretitle, "二");
											break;
										case 3:
											preTitle = AppContext2.getInstance().getString(R.string.playlistfragment_plguin_pretitle, "三");
											break;
										default:
											break;
										}

										// Only the first item of the page gets a pretitle, which
										// marks where that page starts in the combined list.
										newShow.get(0).setPreTitle(preTitle);
									}
									newReleaseList.addAll(newShow);
								}
								// The count sent is this page's size, even on the path that loaded
								// from the database instead of appending.
								bundle.putInt("data", newShow.size());
								AppContext2.getInstance()
								.getBroadcastManager().send(
										"ACTION_ON_PLUGINDATA_CHANGED",
										1048577,
										bundle);
							}
						} else {
							Bundle bundle = new Bundle();
							bundle.putInt("data", 0);
							AppContext2.getInstance()
									.getBroadcastManager().send(
											"ACTION_ON_PLUGINDATA_CHANGED",
											1048577,
											bundle);
						}
					}
				}, num, showids);
	}

	public void saveToDb(List<PluginNewRelease> dataList) {
		try {
			// Dropping the table first means rows missing from dataList are removed rather than
			// kept.
			AppContext2.database.dropTable(PluginNewRelease.class);
			AppContext2.database.saveOrUpdateAll(dataList);
		} catch (DbException e) {
			Log.d(TAG, "saveReputationDataToLocalDB error", e);
		}
	}

	/**
	 * Loads from the database on first use. If that load failed, the result stays null and the
	 * next call tries again.
	 */
	public List<PluginNewRelease> getNewReleaseList() {
		if (newReleaseList == null) {
			newReleaseList = loadFromDb();
		}
		return newReleaseList;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
	}

	@Override
	public void release() {
		super.release();
		// Clearing the list also empties it for any caller still holding the reference from
		// getNewReleaseList. The next getNewReleaseList call reloads it from the database.
		if (newReleaseList != null) {
			newReleaseList.clear();
			newReleaseList = null;
		}
	}
}
