/*
 * Shows the curated app list inside a pull-to-refresh list whose pull gesture is turned off, and
 * loads more pages as the last row becomes visible. init requests the first page from the shared
 * AppListManager and shows a loading animation. Results arrive as broadcast actions in onReceive,
 * which stops the animations and fills the adapter from the manager's list. The static
 * AppListManager.appListCompleted flag decides whether scrolling to the end asks for another page.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

import java.util.List;

@SuppressLint("ValidFragment")
public class AppListFragment extends BaseFragment {
	private static final String TAG = AppListFragment.class.getSimpleName();
	private List<AppInfo> appListData;
	private PullToRefreshListView mAppListView;
	private AppInfoListAdapter mAdapter;
	private AnimationLoadingView mLoading;
	private AppListManager mAppListManager;
	private MoreAnimationView mFooterView;
	
	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, View view, Bundle savedInstanceState) {
		mAppListView = (PullToRefreshListView) view.findViewById(R.id.fragment_channel_listview);
		// DISABLED turns off the pull gestures. Data still comes from init and from paging at the
		// last item.
		mAppListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mLoading = (AnimationLoadingView) view.findViewById(R.id.applist_loading);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_app_list;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		mAppListManager = AppListManager.getInstance(AppContext2.getInstance());
		TargetDevice connectedDevice = DeviceConnectionManager.getInstance().getConnectedDevice();
		// The manager's listener is set up only when a connected device with a selected node
		// exists.
		if (connectedDevice != null && connectedDevice.getSelectedNode() != null && connectedDevice.isConnected()) {
			mAppListManager.initAppListListener2();
		}
		mFooterView = new MoreAnimationView(getActivity());
        mFooterView.hideMore();
        loadingStart();
		mAdapter = new AppInfoListAdapter((BaseActivity) getActivity(), "JINGPINAPP");
		// The page's data is applied to the adapter in onReceive, not here.
		mAppListManager.loadFirstPage();
		mAppListView.setAdapter(mAdapter);
		mAppListView.getRefreshableView().addFooterView(mFooterView);
		mAppListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			
			@Override
			public void onLastItemVisible() {
	                // Each time the last row appears while the list is not complete, the footer
	                // shows its animation and the next page is requested.
	                if (!AppListManager.appListCompleted) {
	                	mFooterView.showMore();
	                	mFooterView.startAnimation();
	                	mAppListManager.loadNextPage();
	                }
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void loadingStart() {
		if (mLoading != null) {
			mLoading.setVisibility(View.VISIBLE);
			// post defers startAnimation until the view's message queue runs, after the current
			// init pass.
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
	}

	@Override
	public void onReceive(String action, int flag, Bundle bundle) {
		if ("AppListManager_Action".equals(action)) {
			mAppListView.onRefreshComplete();
			loadingStop();
			if(mFooterView != null){
				mFooterView.stopAnimation();
				mFooterView.hideMore();
			}
			// Replaces the adapter's data with the manager's whole current list.
			appListData = mAppListManager.getAppList();
			mAdapter.setAppInfoList(appListData);
		} else if ("ACTION_NO_CONNECT".equals(action)) {
			mAppListManager.createNoConnectDialog(getActivity(), null).show();
		} else if ("ACTION_UPDATE_JINGPIN_APP_LIST".equals(action)) {
			Log.d(TAG, "Const.NOTIFY_ACTION.ACTION_UPDATE_JINGPIN_APP_LIST");
			loadingStop();
			// Only redraws from the adapter's current list; it does not re-read the manager.
			mAdapter.notifyDataSetChanged();
		}else if ("APP_LIST_COMPLETED".equals(action)){
			if (mFooterView != null) {
				mFooterView.stopAnimation();
				mFooterView.hideMore();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}
	
	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
		// These four actions are exactly the ones onReceive handles.
		filter.addAction("AppListManager_Action");
		filter.addAction("ACTION_NO_CONNECT");
		filter.addAction("ACTION_UPDATE_JINGPIN_APP_LIST");
		filter.addAction("APP_LIST_COMPLETED");
	}

}
