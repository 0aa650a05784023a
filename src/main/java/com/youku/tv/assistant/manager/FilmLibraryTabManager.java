/*
 * Loads the film library tab list from the remote API once and keeps it in memory for later calls.
 * getTabItems returns null until the list arrives and starts a request if none is running; the
 * outcome is announced on the ACTION_FILM_LIBRARY_TABS broadcast with a success or failure code,
 * after which callers can read the tabs again. The manager also keeps a per-tab cache of filter
 * results keyed by tag id, which is written by cacheTabItem and read once by popTabItemCache.
 */
package com.youku.tv.assistant.manager;

import android.content.IntentFilter;
import android.util.Log;
import android.util.SparseArray;

import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest.IHttpRequestCallBack;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.models.FilmLibraryTabBean;
import com.youku.tv.assistant.models.FilmLibraryTabBean.TabItem;
import com.youku.tv.assistant.models.TabItemCacheBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 电影库页签管理器
 * 
 */
public class FilmLibraryTabManager extends AbstractBroadcastManager{
	private List<TabItem> tabItems;
	/**
	 * Set when a request starts and cleared in both callbacks; getTabItems checks it so that
	 * repeated calls during a request do not start a second one, though requestTabs itself does
	 * not check it.
	 */
	private boolean loading;
	private SparseArray<TabItemCacheBean> tabItemCache = new SparseArray<TabItemCacheBean>();
	
	private FilmLibraryTabManager(){
	
	}
	
	private static FilmLibraryTabManager instance;
	public static FilmLibraryTabManager getInstance(){
		if (instance == null) {
			synchronized (FilmLibraryTabManager.class) {
				if (instance == null) {
					instance = new FilmLibraryTabManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Each cached entry can be read only once: the entry is removed, so a second pop for the same
	 * tag returns null, as does a pop for a tag never cached.
	 */
	public TabItemCacheBean popTabItemCache(int tagId){
		TabItemCacheBean tabItemBean = tabItemCache.get(tagId);
		tabItemCache.remove(tagId);
		return tabItemBean;
	}
	
	
	/**
	 * A null return means "not loaded yet" and the caller should wait for the
	 * ACTION_FILM_LIBRARY_TABS broadcast before asking again.
	 */
	public List<TabItem> getTabItems() {
		if (tabItems == null) {
			if (!loading) {
				requestTabs();
			}
			return null;
		}
		return tabItems;
	}


	public void requestTabs() {
		loading = true;
		Log.e("s_tag","请求数据");
		RemoteApi.fetchFilmLibraryTabs(new IHttpRequestCallBack<FilmLibraryTabBean>() {

			@Override
			public void onSuccess(HttpRequestManager<FilmLibraryTabBean> requestManager) {
				FilmLibraryTabBean bean = requestManager.getDataObject();
				// A null bean sends no broadcast at all; only the loading flag is cleared.
				if (bean != null) {
					int length = bean.data == null ? 0 : bean.data.length;
					// Empty or error responses leave tabItems null and are reported as a failure.
					if (bean.code == 0 && length > 0) {
						// tabItems is assigned only on a good response, so a later call after a
						// failure triggers a fresh request.
						tabItems = new ArrayList<TabItem>();
						TabItem item;
						for (int i = 0; i < length; i++) {
							item = bean.data[i];
							// Each item has initSelectOption called before it is exposed through
							// tabItems.
							item.initSelectOption();					  
							tabItems.add(item);
						}
						AppContext2.getInstance().getBroadcastManager().send("ACTION_FILM_LIBRARY_TABS", 1048578);
					} else {
						AppContext2.getInstance().getBroadcastManager().send("ACTION_FILM_LIBRARY_TABS", 1048581);
					}
				}
				loading = false;
				Log.e("s_tag","请求完成, mTabItemList.size="+(tabItems == null ? 0 : tabItems.size()));
			}
			
			@Override
			public void onFailed(String failReason) {
				loading = false;
				Log.e("s_tag","请求完成="+failReason);
				AppContext2.getInstance().getBroadcastManager().send("ACTION_FILM_LIBRARY_TABS", 1048581);
			}
		});
	}

	/**
	 * 缓存页签的筛选结果
	 */
	public void cacheTabItem(int tagId, TabItemCacheBean cacheBean) {
		tabItemCache.put(tagId, cacheBean);
	}

	@Override
	protected boolean registerReceiver() {
		// Returning false keeps this manager from receiving broadcasts; it only sends them.
		return false;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
	
	}
	
}
