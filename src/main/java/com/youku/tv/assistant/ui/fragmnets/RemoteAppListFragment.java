/*
 * Shows the list of apps on a remote target device, with a loading animation, a pull-to-refresh
 * list and a no-connection dialog. createView binds the views and disables pulling, and init then
 * builds the adapter and either shows the dialog or starts a remote server check. Broadcasts drive
 * the rest: a server-installed broadcast leads to getData, which requests the list and arms a
 * 20-second timeout, and a refresh broadcast fills the adapter and stops the spinners.
 * rServerState and hasRemoteData keep repeated broadcasts from starting duplicate checks or
 * fetches.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baseproject.utils.Logger;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.AppListManager;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.models.AppInfo;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.adapters.AppInfoListAdapter;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;
import com.youku.tv.assistant.ui.viewsupport.AnimationLoadingView;
import com.youku.tv.assistant.ui.viewsupport.MoreAnimationView;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshBase;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshListView;
import com.youku.tv.assistant.utils.TimeUtils;

import java.util.List;

@SuppressLint("ValidFragment")
public class RemoteAppListFragment extends BaseFragment {

	private static final String TAG = RemoteAppListFragment.class.getSimpleName();
	private PullToRefreshListView mAppListView;
	private List<AppInfo> appListData;
	private AppListManager mAppListManager;
	private AppInfoListAdapter mAdapter;
	private AnimationLoadingView mLoading;
	/**
	 * Null until the first check. checkServerState sets it to INSTALLING when a check is issued,
	 * and the server-installed broadcast sets it to INSTALLED. While it holds either value, no new
	 * check is sent.
	 */
	private AppListManager.InstallState rServerState;
	private MoreAnimationView mFooterView;
	/**
	 * Set once the remote list has arrived and never cleared here. Together with appListData it
	 * stops later server-installed broadcasts from fetching again.
	 */
	private boolean hasRemoteData;
	/**
	 * Mirrors the last user-visible hint. In init it decides whether the no-connection dialog may
	 * be shown.
	 */
	private boolean isFragmentShow;
	private Dialog connectDialog;
	
	@Override
	public void init(Bundle savedInstanceState) {
		mFooterView = new MoreAnimationView(getActivity());
		mFooterView.hideMore();
		
		mAppListManager = AppListManager.getInstance(getActivity());
		connectDialog = mAppListManager.createNoConnectDialog(getActivity(), AppContext2.getInstance().getString(R.string.app_get_remote_applist_error));
		mAdapter = new AppInfoListAdapter((BaseActivity) this.getActivity(), "MYAPP");
		mAppListView.setAdapter(mAdapter);
		mAppListView.getRefreshableView().addFooterView(mFooterView);
		mAppListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = getString(R.string.pull_to_refresh_refresh_last,
						TimeUtils.formatShortDateTime(System.currentTimeMillis()));
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getData();

			}
		});
		
		loadingStart();
		
		// Without ADB support, the dialog is shown only if the fragment is visible and the dialog
		// is not already open. Otherwise a server check starts, tagged "init()" for the log.
		if (!mAppListManager.isTargetDeviceAdbSupported()) {
			if (connectDialog != null && !connectDialog.isShowing() && isFragmentShow) {
				connectDialog.show();
			}
		} else {
			checkServerState("init()");
		}
		
	}

	/**
	 * Posted by getData with a 20000 ms delay as a timeout. It ends the pull refresh and hides the
	 * loading view even if no list ever arrives.
	 */
	private Runnable stopRefreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			stopRefresh();
			loadingStop();
		}
	};

	protected boolean registerReceiver() {
		return true;
	}

	protected void setBroadcaseFilter(IntentFilter filter) {
		filter.addAction("ACTION_REFRESH_REMOTE_APP_LIST");
		filter.addAction("AppListManager_Action_State");
		filter.addAction("ACTION_ADB_DEVICE_CONNECTED");
		filter.addAction("ACTION_TV_SERVER_INSTALLED");
		filter.addAction("ACTION_MULTISCREN_DLNA_CONNECTION_CHANGE");
		filter.addAction("ACTION_MULTISCREN_SERVICE_UPDATE");
	}

	public void onReceive(String action, int code, Bundle extraData) {
		if ("ACTION_REFRESH_REMOTE_APP_LIST".equals(action)) {
			hasRemoteData = true;
			stopRefresh();
			loadingStop();
			appListData = mAppListManager.getJingpinAppList();
			mAdapter.setAppInfoList(appListData);
		}
		
		else if ("ACTION_ADB_DEVICE_CONNECTED".equals(action)) {
			// Acts only when the broadcast ip matches the connected device's name. The server
			// check then runs 2000 ms later on the main handler.
			String ip = extraData.getString("ip");
			if (ip != null) {
				TargetDevice tDevice = DeviceConnectionManager.getInstance().getConnectedDevice();
				if (tDevice != null && tDevice.getDeviceName().equals(ip)) {
					Logger.d(TAG,"Const.NOTIFY_ACTION.ACTION_ADB_DEVICE_CONNECTED , ip = " + ip);
					AppContext2.getInstance().mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							checkServerState("onReceive() ACTION_ADB_DEVICE_CONNECTED:");
						}
					}, 2000);
				} else {
					Logger.d(TAG,"Const.NOTIFY_ACTION.ACTION_ADB_DEVICE_CONNECTED , tDevice == null");
				}
			}
		}
		
		else if("ACTION_MULTISCREN_DLNA_CONNECTION_CHANGE".equals(action) 
				|| "ACTION_MULTISCREN_SERVICE_UPDATE".equals(action)){
			if (mAppListManager.isTargetDeviceAdbSupported()) {
				checkServerState("onReceive() SERVICE_UPDATE:");
			} else {
				Logger.d(TAG,"not supprot adb");
			}
		}
		
		else if ("ACTION_TV_SERVER_INSTALLED".equals(action)) {

			Logger.d(TAG,
					"assitant server exsit, hasRemoteData = " + hasRemoteData);
			// Marking the state INSTALLED makes later checkServerState calls no-ops. The list is
			// fetched only if none has been received yet, and any open no-connection dialog is
			// cancelled.
			rServerState = AppListManager.InstallState.INSTALLED;
			stopRefresh();
			if (!hasRemoteData
					&& appListData == null) {
				getData();
			}else{
				Logger.d(TAG,"already has remote app data");
			}

			if (connectDialog != null) {
				connectDialog.cancel();
			}
		}

	};

	/**
	 * Example: with the state null, the first call logs, sets INSTALLING and asks the manager to
	 * check. A second call returns without doing anything until the state becomes something other
	 * than INSTALLING or INSTALLED. The postion argument is used only in the log text.
	 */
	private void checkServerState(String postion) {
		if (rServerState == null
				|| (rServerState != AppListManager.InstallState.INSTALLING
				&& rServerState != AppListManager.InstallState.INSTALLED)) {
			Logger.d(TAG, postion + " checkServerState()...");
			rServerState = AppListManager.InstallState.INSTALLING;
			mAppListManager.checkRemoteServer();
		}
	}

	private void getData() {
		Logger.d(TAG, "getData() start");

		if (mAppListManager.isTargetDeviceAdbSupported()) {
			mAppListManager.initAppListListener2();
			mAppListManager.getRemoteAppList2();
			// Timeout for the request just sent. stopRefreshRunnable ends the spinners if the list
			// broadcast has not done so by then.
			AppContext2.getInstance().mainHandler.postDelayed(stopRefreshRunnable, 20000);
		} else {
			stopRefresh();
			Logger.d(TAG,"getData(), adb devices is null or device not support adb");
		}

		Logger.d(TAG, "getData() end");
	}


	private void loadingStart() {
		if (mLoading != null) {
			mLoading.setVisibility(View.VISIBLE);
			mLoading.post(new Runnable() {
				@Override
				public void run() {
					mLoading.startAnimation();
				}
			});

		}
	}

	private void loadingStop() {
		if (mLoading != null) {
			mLoading.setVisibility(View.GONE);
			mLoading.stoptAnimation();
		}
		// createView starts the list in DISABLED mode, so pull-to-refresh becomes available only
		// after the first load has ended.
		if (mAppListView.getMode() == PullToRefreshBase.Mode.DISABLED) {
			mAppListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * onRefreshComplete is posted to the list's own queue and is only requested while a refresh is
	 * in progress.
	 */
	private void stopRefresh() {
		if (mAppListView.isRefreshing()) {
			mAppListView.post(new Runnable() {
				@Override
				public void run() {
					mAppListView.onRefreshComplete();
				}
			});
		}

	}

	public void createView(LayoutInflater inflater, ViewGroup container, View rootView, Bundle savedInstanceState) {
		mAppListView = (PullToRefreshListView) rootView.findViewById(R.id.fragment_channel_listview);
		mLoading = (AnimationLoadingView) rootView.findViewById(R.id.applist_loading);
		mAppListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_app_list;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// Unlike init, this shows the dialog each time the fragment becomes visible without ADB
		// support, with no isShowing check.
		isFragmentShow = isVisibleToUser;
		
		if (isFragmentShow && !mAppListManager.isTargetDeviceAdbSupported()) {
			if (connectDialog != null) {
				connectDialog.show();
			}
		}
			
	}

}
