/*
 * Keeps the app's play list as one shared, sorted in-memory list of PlayInfoBean entries, mirrored
 * into the local database and rebuilt from the database or the server by init2. Server data goes
 * through fetchPlayListFromServer, which saves it and, a second later, adds the plugin entries of
 * types 1 to 3; type 4 is added only when next-navigation finds nothing to play and a user is
 * logged in. play2 sets the start, last and current entries and resets the retry flags that
 * getNextPlayInfo and getNextPlayInfoTitle rely on, so it must run before navigation. Every change
 * is announced as an ACTION_ON_PLAYLIST_CHANGED broadcast with a numeric code.
 */
package com.youku.tv.assistant.manager;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.baseproject.db.exception.DbException;
import com.baseproject.db.sqlite.Selector;
import com.baseproject.db.sqlite.WhereBuilder;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.youku.multiscreensdk.common.utils.JsonUtils;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.PlayInfoResult;
import com.youku.tv.assistant.models.PlayRecordItem;
import com.youku.tv.assistant.models.PluginNewRelease;
import com.youku.tv.assistant.models.ReputationInfo;
import com.youku.tv.assistant.statis.FromType;
import com.youku.tv.assistant.statis.StatisManager2;
import com.youku.tv.assistant.utils.PrefsHelper;
import com.youku.tv.assistant.utils.TimeUtils;
import com.youku.tv.assistant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayListManager extends AbstractBroadcastManager {
	/**
	 * Shared by UI callers, network callbacks and the thread in refreshWatchedIndex; most writers
	 * call Collections.sort after changing it, so order follows PlayInfoBean's natural ordering.
	 */
	private List<PlayInfoBean> playInfoList = null;
	private boolean firstUse;
	private static final String TAG = PlayListManager.class.getSimpleName();
	/**
	 * Created eagerly at class load, so AppContext2.getInstance() must already work then, because
	 * the static strings and pluginTitles below read resources through it.
	 */
	public static final PlayListManager INSTANCE = new PlayListManager(); 
	/**
	 * Overwritten from settings on every getInstance() call when settings exist, so any value set
	 * directly here lasts only until the next getInstance().
	 */
	public static PlayInfoBean currentPlayInfo = null;
	/**
	 * Entry where the user last started playback through play2; forward navigation wraps around to
	 * it but never passes it.
	 */
	private static PlayInfoBean startPlayInfo = null;
	/**
	 * Last result of navigation; getNextPlayInfo falls back to it when the given entry is no
	 * longer in the list.
	 */
	private PlayInfoBean lastPlayInfo;
	
	/**
	 * Compared with PlayRecordItem.showcategory to choose how progress is judged and labelled.
	 */
	public static final String categoryMovie = AppContext2.getInstance().getString(
			R.string.common_movie);
	public static final String categoryTeleplay = AppContext2.getInstance().getString(
			R.string.common_teleplay);
	public static final String categoryVariety = AppContext2.getInstance().getString(
			R.string.common_variety);
	public static final String categoryCartoon = AppContext2.getInstance().getString(
			R.string.common_cartoon);
	
	/**
	 * Indexed by plugin type minus one: type "1" uses index 0 and type "4" uses index 3.
	 */
	private String[] pluginTitles = {
			AppContext2.getInstance().getString(R.string.playlistfragment_plugin_new_release),
			AppContext2.getInstance().getString(R.string.playlistfragment_plugin_reputation_play),
			AppContext2.getInstance().getString(R.string.playlistfragment_plugin_play_record),
			AppContext2.getInstance().getString(R.string.playlistfragment_plugin_gussyoulike) };
	
	/**
	 * Set once getNextPlayInfoTitle has restarted its search from index 0; only play2 clears it,
	 * so the restart happens at most once per play2 call.
	 */
	boolean researched = false;
	/**
	 * Same one-restart guard for getPlayInfoInList, also cleared by play2.
	 */
	private boolean retried = false;
	
	private PlayListManager() {
		playInfoList = new ArrayList<PlayInfoBean>();
	}
	
	public static PlayListManager getInstance() {
		if (AppContext2.getInstance().settings != null)
			currentPlayInfo = AppContext2.getInstance().settings.getCurrentPlay();
		return INSTANCE;
	}
	
	/**
	 * Returns the first playable entry at or after index, bounded by startPlayInfo, or null after
	 * adding the guess plugin. Example: list [A,B,C], start B at 1, moving on from C gives index
	 * 3; the scan 3..3 is empty, so it restarts once from 0, where the bound becomes 1 and only A
	 * is checked.
	 */
	private PlayInfoBean getPlayInfoInList(int index){
		PlayInfoBean info = null;
		int startIndex = playInfoList.indexOf(startPlayInfo);
		FileLogger.debug(TAG, "getPlayInfoInList() index = " + index + " , startIndex = " + startIndex);
		// Reaching the start position means a full cycle, so nothing is returned and the guess
		// plugin is offered instead.
		if(index == startIndex){
			addGuessPlugin();
		}else{
			info = getPlayInfoByIndex(index, true);
			if(info == null){
				// The restart from 0 is allowed once; a second empty search ends navigation with
				// the guess plugin.
				if(retried){
					addGuessPlugin();
					return info;
				}else{
					retried = true;
					FileLogger.debug(TAG, "getPlayInfoInList() info is null , research...");
					info = getPlayInfoByIndex(0, true);
				}
			}
			if(info == null){
				addGuessPlugin();
			}
		}
		return info;
	}
	
	/**
	 * Forward scans stop at startPlayInfo's index when starting before it, otherwise at the list
	 * end; backward scans go down to 0 with no bound. Callers must pass an index no larger than
	 * size for forward scans and below size for backward ones.
	 */
	private PlayInfoBean getPlayInfoByIndex(int index, boolean next){
		PlayInfoBean info = null;
		if(next){
			FileLogger.debug(TAG, "getPlayInfoByIndex() , index = " + index + " , list.indexOf(startPlayInfo) = " + playInfoList.indexOf(startPlayInfo));
			// Example: start at index 2; index 4 scans to size, index 0 scans 0..1. If
			// startPlayInfo is not in the list, indexOf gives -1 and every scan runs to the end.
			int length = index > playInfoList.indexOf(startPlayInfo) ? playInfoList.size() : playInfoList.indexOf(startPlayInfo);
			for(int i = index; i < length; i++){
				info = getPlayableInfo(playInfoList.get(i));
				if(info != null){
					break;
				}
			}
		}else{
			for(int i = index; i >= 0; i--){
				info = getPlayableInfo(playInfoList.get(i));
				if(info != null){
					break;
				}
			}
		}
		return info;
	}
	
	/**
	 * Decides whether a show with a play record still has something left to watch; categories
	 * other than the four known ones are never playable.
	 */
	private boolean canPlay(PlayRecordItem playRecordItem) {
		boolean result = false;
		if (playRecordItem != null) {
			// Episodic categories count only when an episode is recorded (stg not 0); a recorded
			// stg of 0 makes the show unplayable here.
			if ((categoryTeleplay.equals(playRecordItem.showcategory)
					|| PlayListManager.categoryCartoon.equals(playRecordItem.showcategory)
					|| categoryVariety.equals(playRecordItem.showcategory))
					&& playRecordItem.history.stg != 0) {
				// Playable if later episodes remain or the current one is under COMPLETE_PERCENT;
				// e.g. po 2700000 and seconds 3000 give 270000000/3000/1000 = 90. The seconds > 0
				// test keeps the division from failing.
				if (playRecordItem.history.stg < playRecordItem.episode_last
						|| (playRecordItem.history.po != 0 && playRecordItem.history.seconds > 0 && playRecordItem.history.po * 100
								/ playRecordItem.history.seconds / 1000 < COMPLETE_PERCENT)) {
					result = true;
				}
			} else if (categoryMovie.equals(playRecordItem.showcategory)) {
				// No recorded progress counts as playable, and the seconds == 0 test
				// short-circuits before the division.
				if ((playRecordItem.history.seconds == 0 || playRecordItem.history.po == 0)
						|| ((playRecordItem.history.po * 100 / playRecordItem.history.seconds / 1000) < COMPLETE_PERCENT)) {
					result = true;
				}
			}
		}
		
		Log.d(TAG, "canPlay = " + result);
		return result;
	}

	/**
	 * Plugin entries are never playable; a show without a play record is always playable;
	 * otherwise canPlay decides. info must not be null.
	 */
	private PlayInfoBean getPlayableInfo(PlayInfoBean info) {
		PlayInfoBean playableInfo = null;
		if(!info.isPlugin()){
			PlayRecordItem playRecordItem = PlayRecordManager.getInstance().findRecord(info.getShowid());
			if(playRecordItem != null){
				if(canPlay(playRecordItem)){
					playableInfo = info;
				}
			}else{
				playableInfo = info;
			}
		}
		return playableInfo;
	}
	
	private void sortPlayInfoList(){
		// Sorting is skipped for an empty list; the field itself is never null after construction.
		if(playInfoList != null && playInfoList.size() > 0){
			Collections.sort(playInfoList);
		}
	}
	
	/**
	 * Creates plugin entries of types 1 to 3 that are not yet in the database, then saves them,
	 * which also adds them to the in-memory list.
	 */
	private void addPluginItems(){
		List<PlayInfoBean> pluginList = new ArrayList<PlayInfoBean>();
		// Type 4 is left out here; addGuessPlugin adds it separately and only for a logged-in
		// user.
		for(int i = 1; i < 4; i++){
			if(!pluginExistsInDB(String.valueOf(i))){
				PlayInfoBean bean = new PlayInfoBean();
				bean.setPlugin(true);
				bean.setShowname(pluginTitles[i - 1]);
				bean.setPluginType(String.valueOf(i));
				pluginList.add(bean);
			}
		}
		if(pluginList != null && pluginList.size() > 0){
			savePlayListInfoToLocalDB(pluginList);
			AppContext2.getInstance().getBroadcastManager().send(
					"ACTION_ON_PLAYLIST_CHANGED",
					1048576);
		}
	}
	
	/**
	 * Asynchronous: on failure listeners get code 1048581 with the reason under "data"; on success
	 * the entries are saved and listeners get 1048576.
	 */
	private void fetchPlayListFromServer() {
		new RemoteApi().fetchPlayListDefault(new IHttpRequest.IHttpRequestCallBack<String>() {

			@Override
			public void onFailed(String failReason) {
				Bundle data = new Bundle();
				data.putString("data", failReason);
				AppContext2.getInstance().getBroadcastManager().send(
						"ACTION_ON_PLAYLIST_CHANGED",
						1048581, data);
			}

			@Override
			public void onSuccess(HttpRequestManager<String> data) {
				String json = data.getDataString();
				PlayInfoResult result = null;
				try {
					// Parse errors reuse onFailed so listeners see the same failure broadcast as a
					// network error.
					result = JsonUtils.parseObject(json, PlayInfoResult.class);
				} catch (JSONException e) {
					onFailed(e.toString());
					return;
				} catch (Exception e) {
					onFailed(e.toString());
					return;
				}
				// A null result or empty data list skips saving but still sends the change
				// broadcast below.
				List<PlayInfoBean> playInfoListTmp = result == null ? null : (ArrayList<PlayInfoBean>) result.getData();
				if (playInfoListTmp != null && playInfoListTmp.size() > 0) {
					savePlayListInfoToLocalDB(playInfoListTmp);
				}
				AppContext2.getInstance().getBroadcastManager().send(
						"ACTION_ON_PLAYLIST_CHANGED",
						1048576);
				// Plugins are added one second later on the main handler, after the server entries
				// have been saved.
				AppContext2.getInstance().mainHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						addPluginItems();
					}
				}, 1000);
			}
		});
	}
	
	/**
	 * Adds the single type "4" plugin entry, checking only the in-memory list for duplicates;
	 * without userInfo it only logs.
	 */
	private void addGuessPlugin() {
		// add mix plugin item
		boolean exists = false;
		for (PlayInfoBean playInfoBean : playInfoList) {
			if (playInfoBean.isPlugin()
					&& "4".equals(playInfoBean.getPluginType())) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			if (AppContext2.getInstance().userInfo != null) {
				PlayInfoBean mixItem = new PlayInfoBean();
				mixItem.setPlugin(true);
				mixItem.setShowname(pluginTitles[3]);
				mixItem.setPluginType(String.valueOf(4));
				// Added to memory, sorted and broadcast before the database write, so listeners
				// see it even if the write fails.
				playInfoList.add(mixItem);
				sortPlayInfoList();
				AppContext2.getInstance().getBroadcastManager().send(
						"ACTION_ON_PLAYLIST_CHANGED",
						1048576);
				// No show id is set on mixItem here, so the database row is written by
				// updatePlayInfoToLocalDB2 from the bean as it stands.
				updatePlayInfoToLocalDB2(mixItem);
			} else {
				FileLogger.debug(TAG, "pls logon first...");
			}
		}
	}

	/**
	 * Moves backward to the nearest playable entry before info; returns null when info is first,
	 * missing or nothing earlier is playable. Unlike forward navigation it ignores startPlayInfo
	 * and does not touch the retry flags.
	 */
	public PlayInfoBean getPrePlayInfo(PlayInfoBean info) {
		FileLogger.debug(TAG, "getPrePlayInfo() start");
		PlayInfoBean previousPalyInfo = null;
		if (info != null && playInfoList != null && playInfoList.size() >= 1) {
			int index = playInfoList.indexOf(info);
			FileLogger.debug(TAG, "getPrePlayInfo index : " + index + " , size : " + playInfoList.size());
			if (index >= 1) {
				previousPalyInfo = getPlayInfoByIndex(index - 1, false);
			}
			if (previousPalyInfo != null) {
				// Only a found entry changes state; on null the current and last entries stay as
				// they were.
				lastPlayInfo = currentPlayInfo = previousPalyInfo;
				if (AppContext2.getInstance().settings != null)
					AppContext2.getInstance().settings.setCurrentPlay(previousPalyInfo);
			}
			FileLogger.debug(TAG, "getPrePlayInfo() end currentPlayInfo : " + previousPalyInfo);
		}
		return previousPalyInfo;
	}
	
	/**
	 * Looks ahead at the next playable title without changing current, last or settings, and never
	 * adds the guess plugin.
	 */
	public String getNextPlayInfoTitle() {
		FileLogger.debug(TAG, "getNextPlayinfoTitle() start");
		String nextTitle = null;
		PlayInfoBean info = null;
		// When currentPlayInfo is not in the list, indexOf gives -1, so the search starts at index
		// 0.
		int index = playInfoList.indexOf(currentPlayInfo);
		if (index < playInfoList.size()) {
			info = getPlayInfoByIndex(index + 1, true);
			// The restart from index 0 happens once until play2 clears researched.
			if (info == null && !researched) {
				FileLogger.debug(TAG, "getNextPlayinfoTitle() nextVideTitle research...");
				researched = true;
				info = getPlayInfoByIndex(0, true);
			}
		}
		if (info != null) {
			FileLogger.debug(TAG, "getNextPlayinfoTitle() end , nextTitle = " + info.getShowname());
			nextTitle = info.getShowname();
		}else{
			FileLogger.debug(TAG, "getNextPlayinfoTitle() end , nextTitle is null");
		}
		return nextTitle;
	}
	
	/**
	 * Builds the progress label for a show: episode number with the _ji suffix for teleplay and
	 * cartoon, with the _qi suffix for variety, and played time or a completed label for movies.
	 * Returns null with no record, stg or po of 0, or another category.
	 */
	public String getPlayRecordTag(String showid) {
		PlayRecordItem playRecordItem = PlayRecordManager.getInstance().findRecord(showid);
		String tag = null;
		if (playRecordItem != null) {
			Log.d(TAG, "name = " + playRecordItem.showname + " , po=" + playRecordItem.history.po + " , seconds= "+ playRecordItem.history.seconds
					+ " , playRecordItem.showcategory = " + playRecordItem.showcategory);
			if (categoryTeleplay.equals(playRecordItem.showcategory)
					|| PlayListManager.categoryCartoon.equals(playRecordItem.showcategory)) {
				if(playRecordItem.history.stg == 0){
					tag = null;
				}else{
					tag = AppContext2.getInstance().getString(R.string.playlistfragment_playrecord_tag, playRecordItem.history.stg,
							AppContext2.getInstance().getString(R.string.playlistfragment_playrecord_ji));
				}
			}else if (categoryVariety.equals(playRecordItem.showcategory)) {
				if (playRecordItem.history.stg == 0) {
					tag = null;
				}else{
					tag = AppContext2.getInstance().getString(R.string.playlistfragment_playrecord_tag, playRecordItem.history.stg,
							AppContext2.getInstance().getString(R.string.playlistfragment_playrecord_qi));
				}
			} else if (categoryMovie.equals(playRecordItem.showcategory)) {
				if (playRecordItem.history.po == 0) {
					tag = null;
				} else if (playRecordItem.history.seconds != 0 && (playRecordItem.history.po * 100 / 1000 / playRecordItem.history.seconds) > COMPLETE_PERCENT) {
					tag = AppContext2.getInstance().getString(R.string.playlistfragment_play_completed);	
				} else {
					String timeText = TimeUtils.formatMillisDuration(playRecordItem.history.po);
					tag = AppContext2.getInstance().getString(R.string.playlistfragment_playrecord_tag, timeText, "");
				}
			}
		}
		return tag;
	}
	
	/**
	 * Returns the live list itself, so changes made by callers change this manager's state.
	 */
	public List<PlayInfoBean> getPlayInfoList() {
		return playInfoList;
	}

	/**
	 * The IS_FIRST_USE preference defaults to true, so the first run loads from the server and
	 * later runs load from the database.
	 */
	public void init2() {
		PrefsHelper prefs = new PrefsHelper(AppContext2.getInstance(), "TVAssistant");
		firstUse = prefs.getBoolean("IS_FIRST_USE", true);
		if (firstUse) {
			prefs.putBoolean("IS_FIRST_USE", false);
			reload();
		} else {
			loadPlayInfoFromDB();
		}
		// Play records are fetched only for a logged-in user; the reputation list is requested at
		// once and the new-release list one second later on the main handler.
		if (AppContext2.getInstance().userInfo != null)
			new RemoteApi().fetchPlayRecords();
		ReputationManager.getInstance().requestReputationList(ReputationManager.getInstance().loadFromDb());
		AppContext2.getInstance().mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				NewReleaseManager.getInstance().requestNewRelease(0, NewReleaseManager.getInstance().loadFromDb());
			}
		}, 1000);
	}

	/**
	 * Replaces any stored entry with the same show id: deleteByBean removes the old row and the
	 * first matching in-memory entry and broadcasts 1048579, then the new bean is saved, added,
	 * sorted and broadcast with 1048577 and its show_id.
	 */
	public void savePlayInfoToLocalDB2(PlayInfoBean playInfoBean) {
		FileLogger.debug(TAG, "savePlayInfoToLocalDB() start");
		try {
			if (playInfoBean.getShowid() != null && !"".equals(playInfoBean.getShowid())) {
				boolean exists = existsShowInDB(playInfoBean.getShowid());
				if (exists)
					deleteByBean(playInfoBean);
				// The time is stamped before saving so both the row and the list entry carry it.
				playInfoBean.setUpdateTime(System.currentTimeMillis());
				AppContext2.database.saveBindingId(playInfoBean);
				playInfoList.add(playInfoBean);
				Collections.sort(playInfoList);
				Bundle data = new Bundle();
				data.putString("show_id", playInfoBean.getShowid());
				AppContext2.getInstance().getBroadcastManager().send(
						"ACTION_ON_PLAYLIST_CHANGED",
						1048577, data);
				// The statistic is reported only after a successful save; a DbException skips it.
				StatisManager2.getInstance().reportClickVV(FromType.ButtonAddPlayList);
			} else {
				FileLogger.debug(TAG, "savePlayInfoToLocalDB() showid is null");
			}
		} catch (DbException e) {
			FileLogger.debug(TAG, "savePlayInfoToLocalDB error :", e);
		}
		FileLogger.debug(TAG, "savePlayInfoToLocalDB() end");
	}

	/**
	 * Runs on a new thread; only the first entry with a matching show id is updated, and the
	 * broadcast goes out only when the label is non-empty.
	 */
	public void refreshWatchedIndex(final String showId) {
		new Thread() {

			@Override
			public void run() {
				String watchedIndex = getInstance().getPlayRecordTag(showId);
				for (int i = 0; i < playInfoList.size(); i++) {
					if (showId.equals(playInfoList.get(i).getShowid())) {
						if (watchedIndex != null && !"".equals(watchedIndex)) {
							playInfoList.get(i).setWatchedIndex(watchedIndex);
							AppContext2.getInstance().getBroadcastManager().send(
									"ACTION_ON_PLAYLIST_CHANGED",
									1048576);
						}
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * The parameter shadows the field: the given list is uploaded, and a non-empty server reply is
	 * merged into the field through updatePlayListInfoToLocalDB2.
	 */
	public void updatePlayListData2(List<PlayInfoBean> playInfoList) {
	    FileLogger.debug(TAG, "playlistmananger updatePlayListData() start");
		if (playInfoList == null || playInfoList.size() == 0) {
			FileLogger.debug(TAG, "playlistmananger playInfoList is null");
		} else {
			new RemoteApi().uploadPlayInfo(new IHttpRequest.IHttpRequestCallBack<String>() {

				@Override
				public void onFailed(String failReason) {
					Log.d(TAG, "updatePlayListData failReason = " + failReason);
					Bundle data = new Bundle();
					data.putString("data", failReason);
					AppContext2.getInstance().getBroadcastManager().send(
							"ACTION_ON_PLAYLIST_CHANGED",
							1048581, data);
				}

				@Override
				public void onSuccess(HttpRequestManager<String> data) {
					String json = data.getDataString();
					PlayInfoResult result = null;
					try {
						result = JsonUtils.parseObject(json, PlayInfoResult.class);
					} catch (JSONException e) {
						onFailed(e.toString());
						return;
					} catch (Exception e) {
						onFailed(e.toString());
						return;
					}
					List<PlayInfoBean> playInfoListTmp = result == null ? null : (ArrayList<PlayInfoBean>) result.getData();
					// An empty or missing reply is reported with code 1048578 and no data bundle.
					if (playInfoListTmp == null || playInfoListTmp.size() == 0) {
						Bundle nodata = new Bundle();
						nodata.putInt("data", 0);
						AppContext2.getInstance().getBroadcastManager().send(
								"ACTION_ON_PLAYLIST_CHANGED",
								1048578);
					} else {
						updatePlayListInfoToLocalDB2(playInfoListTmp);
					}
				}
			}, playInfoList);
			FileLogger.debug(TAG, "playlistmananger updatePlayListData() end");
		}
	}

	/**
	 * Counts rows of the bean's runtime class with the same show id; an empty id or a DbException
	 * gives false.
	 */
	public boolean existsInDB(PlayInfoBean playInfoBean) {
		if (playInfoBean.getShowid() == null || "".equals(playInfoBean.getShowid())) {
			return false;
		}
		WhereBuilder wb = WhereBuilder.b("showid", "=", playInfoBean.getShowid());
		try {
			long count = AppContext2.database.count(
					Selector.from(playInfoBean.getClass()).where(wb));
			if (count > 0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Needs a connected device; otherwise it shows a toast, returns false and changes no state.
	 */
	public boolean play2(PlayInfoBean playInfoBean, String mCPFrom) {
		if (DeviceConnectionManager.getInstance().getConnectedDevice() == null) {
			ToastUtils.showShort(AppContext2.getInstance(),
					AppContext2.getInstance().getString(R.string.device_manager_tips_devcie_has_not_connected));
			return false;
		} else {
			// Clearing both flags gives the next navigation a fresh one-time restart from index 0.
			retried = false;
			researched = false;
		}
		VirtualControllerManager.getInstance().play(playInfoBean, mCPFrom);
		int index = playInfoList.indexOf(playInfoBean);
		// An entry outside the list becomes current but keeps the previous start and last entries
		// for navigation.
		if (index >= 0) {
			startPlayInfo = playInfoBean;
			lastPlayInfo = playInfoBean;
		}
		currentPlayInfo = playInfoBean;
		if (AppContext2.getInstance().settings != null)
			AppContext2.getInstance().settings.setCurrentPlay(playInfoBean);
		return true;
	}

	/**
	 * PluginType 启用此函数判重
	 * 
	 * @param pluginType
	 */
	public boolean pluginExistsInDB(String pluginType) {
		// Null or empty types count as absent, as does any DbException, so addPluginItems would
		// then create that plugin again.
		if (pluginType == null || "".equals(pluginType)) {
			Log.d(TAG, "pluginType is null");
			return false;
		}
		WhereBuilder wb = WhereBuilder.b("pluginType", "=", pluginType);
		try {
			long count = AppContext2.database.count(
					Selector.from(PlayInfoBean.class).where(wb));
			if (count > 0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * When info is not in the list, returns lastPlayInfo or, if none, the first playable entry;
	 * otherwise the next playable one after info. A null result clears currentPlayInfo in memory
	 * but leaves settings unchanged.
	 */
	public PlayInfoBean getNextPlayInfo(PlayInfoBean info) {
		FileLogger.debug(TAG, "getNextPlayInfo() start");
		PlayInfoBean nextPlayInfo = null;
		if (info != null && playInfoList != null) {
			int index = playInfoList.indexOf(info);
			if(index < 0){
				if(lastPlayInfo == null){
					currentPlayInfo = lastPlayInfo = getPlayInfoInList(0);
				}else{
					currentPlayInfo = lastPlayInfo;
				}
				if(currentPlayInfo != null && AppContext2.getInstance().settings != null)
					AppContext2.getInstance().settings.setCurrentPlay(currentPlayInfo);
				return currentPlayInfo;
			}else{
				// getPlayInfoInList may add the guess plugin and return null here.
				currentPlayInfo = lastPlayInfo = getPlayInfoInList(index + 1);
				if(currentPlayInfo != null && AppContext2.getInstance().settings != null)
					AppContext2.getInstance().settings.setCurrentPlay(currentPlayInfo);
			}
			FileLogger.debug(TAG, "getNextPlayInfo() end");
			nextPlayInfo = currentPlayInfo;
		}
		return nextPlayInfo;
	}

	/**
	 * The fetch is asynchronous, so this sort sees the old list; server entries are sorted as
	 * savePlayListInfoToLocalDB adds them.
	 */
	public void reload() {
		fetchPlayListFromServer();
		sortPlayInfoList();
	}

	/**
	 * Writes only to the database; the in-memory list and listeners are not updated. With a show
	 * id every matching row is updated, otherwise the bean is saved or updated by its own key.
	 */
	public void updatePlayInfoToLocalDB2(PlayInfoBean playInfoBean) {
		FileLogger.debug(TAG, "updatePlayInfoToLocalDB() start");
		try {
			if (playInfoBean.getShowid() != null && !"".equals(playInfoBean.getShowid())) {
				WhereBuilder wb = WhereBuilder.b("showid", "=", playInfoBean.getShowid());
				AppContext2.database.update(playInfoBean, wb, null);
			} else {
				AppContext2.database.saveOrUpdate(playInfoBean);
			}
		} catch (DbException e) {
			FileLogger.debug(TAG, "updatePlayListInfoToLocalDB error :", e);
		}
		FileLogger.debug(TAG, "updatePlayInfoToLocalDB() end");
	}

	/**
	 * The parameter shadows the field, so this.playInfoList is the in-memory list. Each bean
	 * replaces any stored row with its show id, gets its progress label and is added and sorted
	 * one at a time; a DbException stops the loop, keeps earlier items and skips the final
	 * broadcast.
	 */
	public void savePlayListInfoToLocalDB(List<PlayInfoBean> playInfoList) {
		FileLogger.debug(TAG, "savePlayListInfoToLocalDB start.");
		try {
			for (PlayInfoBean playInfoBean : playInfoList) {
				boolean exists = existsInDB(playInfoBean);
				if (exists)
					deleteByBean(playInfoBean);
				AppContext2.database.saveBindingId(playInfoBean);
				String watchedIndex = getPlayRecordTag(playInfoBean.getShowid());
				if (watchedIndex != null && !"".equals(watchedIndex))
					playInfoBean.setWatchedIndex(watchedIndex);
				this.playInfoList.add(playInfoBean);
				Collections.sort(this.playInfoList);
			}
			AppContext2.getInstance().getBroadcastManager().send(
					"ACTION_ON_PLAYLIST_CHANGED",
					1048576);
		} catch (DbException e) {
			FileLogger.debug(TAG, "savePlayListInfoToLocalDB error :", e);
		}
		FileLogger.debug(TAG, "savePlayListInfoToLocalDB end.");
	}

	/**
	 * Always returns true, whatever deletePlayInfoFromLocalDB reports.
	 */
	public boolean deleteByBean(PlayInfoBean bean) {
		deletePlayInfoFromLocalDB(bean.getShowid());
		return true;
	}

	/**
	 * Same test as existsInDB but by raw show id and always on the PlayInfoBean table.
	 */
	public boolean existsShowInDB(String showid) {
		if (showid == null || "".equals(showid)) {
			Log.d(TAG, "showid is null");
			return false;
		}
		WhereBuilder wb = WhereBuilder.b("showid", "=", showid);
		try {
			long count = AppContext2.database.count(
					Selector.from(PlayInfoBean.class).where(wb));
			if (count > 0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Plugin subtitles use the first item of their source list: type 1 new releases, type 2
	 * reputation, type 3 play records; other entries get their progress label.
	 */
	public void loadPlayInfoFromDB() {
		List<PluginNewRelease> newReleases = NewReleaseManager.getInstance().loadFromDb();
		List<ReputationInfo> reputations = ReputationManager.getInstance().loadFromDb();
		List<PlayRecordItem> playRecords = PlayRecordManager.getInstance().getRecords();
		try {
			List<PlayInfoBean> playInfoListTmp = AppContext2.database.findAll(PlayInfoBean.class);
			// Only a null result falls back to the server; an empty table gives an empty list and
			// a broadcast.
			if (playInfoListTmp != null) {
				for (PlayInfoBean tempPlayInfo : playInfoListTmp) {
					if (tempPlayInfo.isPlugin()) {
						if ("1".equals(tempPlayInfo.getPluginType())
								&& newReleases != null && newReleases.size() > 0) {
							tempPlayInfo.setShowsubtitle(AppContext2.getInstance().getString(
									R.string.playlistfragment_update_state, newReleases.get(0).getShowname()));
						} else if ("2".equals(tempPlayInfo.getPluginType())
								&& reputations != null && reputations.size() > 0) {
							tempPlayInfo.setShowsubtitle(AppContext2.getInstance().getString(
									R.string.playlistfragment_update_state, reputations.get(0).getShowname()));
						}else if ("3".equals(tempPlayInfo.getPluginType())
								&& playRecords != null && playRecords.size() > 0) {
							tempPlayInfo.setShowsubtitle(AppContext2.getInstance().getString(
									R.string.playlistfragment_update_state, playRecords.get(0).showname));
						}
					} else {
						String watchedIndex = getPlayRecordTag(tempPlayInfo.showid);
						if (watchedIndex != null && !"".equals(watchedIndex))
							tempPlayInfo.setWatchedIndex(watchedIndex);
					}
				}
				// The list is replaced only after every entry has been annotated.
				playInfoList.clear();
				playInfoList.addAll(playInfoListTmp);
				sortPlayInfoList();
				AppContext2.getInstance().getBroadcastManager().send(
						"ACTION_ON_PLAYLIST_CHANGED",
						1048576);
			} else {
				fetchPlayListFromServer();
			}
		} catch (DbException e) {
			FileLogger.debug(TAG, "getPlayInfoListFromDB error : ", e);
		}
	}

	/**
	 * For each server item, fields are copied onto every in-memory entry with the same show id,
	 * which is then marked updated. temp.getShowid() is dereferenced, so each item needs a show
	 * id; a null list returns early.
	 */
	public void updatePlayListInfoToLocalDB2(List<PlayInfoBean> playInfoListTmp) {
		FileLogger.debug(TAG, "updatePlayListInfoToLocalDB() start");
		if (playInfoListTmp == null) {
			FileLogger.debug(TAG, "updatePlayListInfoToLocalDB() playInfoList is null");
			return;
		}
		try {
			for (PlayInfoBean temp : playInfoListTmp) {
				for (int i = 0; i < playInfoList.size(); i++) {
					if (temp.getShowid().equals(playInfoList.get(i).getShowid())) {
						playInfoList.get(i).setLastepisode_videoid(temp.getLastepisode_videoid());
						playInfoList.get(i).setPaid(temp.getPaid());
						playInfoList.get(i).setShowname(temp.getShowname());
						playInfoList.get(i).setText_state(temp.getText_state());
						playInfoList.get(i).setShow_thumburl(temp.getShow_thumburl());
						playInfoList.get(i).setCompleted(temp.isCompleted());
						playInfoList.get(i).setShowtotal_vv(temp.getShowtotal_vv());
						playInfoList.get(i).setShowsubtitle(temp.getShowsubtitle());
						playInfoList.get(i).setUpdateTime(temp.getUpdateTime());
						playInfoList.get(i).setHasUpdate(true);
						playInfoList.get(i).setPlayBgAnimation(true);
					}
				}
				// Sorting, broadcasting and saving the whole list run once per server item, so n
				// items cause n full saves.
				sortPlayInfoList();
				
				AppContext2.getInstance().getBroadcastManager().send(
						"ACTION_ON_PLAYLIST_CHANGED",
						1048576);
				AppContext2.database.saveOrUpdateAll(playInfoList);
			}
		} catch (DbException e) {
			FileLogger.debug(TAG, "updatePlayListInfoToLocalDB error :", e);
		}
		FileLogger.debug(TAG, "updatePlayListInfoToLocalDB() end");
	}

	public boolean playWithDefault(PlayInfoBean playInfoBean) {
		return play2(playInfoBean, null);
	}

	/**
	 * Deletes every row with this show id but removes only the first matching in-memory entry;
	 * listeners get 1048579 with show_id. Returns false for an empty id or a DbException, leaving
	 * the list unchanged in that case.
	 */
	public boolean deletePlayInfoFromLocalDB(String showid) {
		FileLogger.debug(TAG, "deletePlayInfoFromLocalDB () showId = " + showid);
		if (showid == null || "".equals(showid))
			return false;
		try {
			WhereBuilder wb = WhereBuilder.b("showid", "=", showid);
			AppContext2.database.delete(PlayInfoBean.class, wb);

			for (int i = 0; i < playInfoList.size(); i++) {
				PlayInfoBean playInfo = playInfoList.get(i);
				if (playInfo != null && showid.equals(playInfo.getShowid())) {
					playInfoList.remove(playInfo);
					break;
				}
			}
			Bundle data = new Bundle();
			data.putString("show_id", showid);
			AppContext2.getInstance().getBroadcastManager().send(
					"ACTION_ON_PLAYLIST_CHANGED",
					1048579, data);
		} catch (DbException e) {
			FileLogger.debug(TAG, "deletePlayInfoFromLocalDB error :", e);
			return false;
		}
		return true;
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onReceive(String from, int what, Bundle data) {
		super.onReceive(from, what, data);
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter mIntentFilter) {
		
	}

	@Override
	protected void release() {
		// Only the in-memory list is cleared; the database and the static current and start
		// entries remain.
		playInfoList.clear();
		super.release();
	}
}
