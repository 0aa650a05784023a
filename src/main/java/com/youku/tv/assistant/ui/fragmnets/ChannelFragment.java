/*
 * Shows one channel's shows in a pull-to-refresh list that ShowListManager fills and broadcasts
 * keep updated. setTabItem supplies the channel id and filter before display. init ties pull-down
 * to a forced reload and reaching the last row to a next-page request, then starts a refresh.
 * ACTION_CHANNEL_SHOW_LIST broadcasts for the matching channel switch between list, empty and
 * error views and set the footer's more indicator; ACTION_ON_PLAYLIST_CHANGED updates one show's
 * play-list mark. On a state save, the tab item, no-more flag and listener are cached in
 * FilmLibraryTabManager under the channel id, and init pops them back.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.FilmLibraryTabManager;
import com.youku.tv.assistant.manager.ShowListManager;
import com.youku.tv.assistant.models.FilmLibraryTabBean;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.models.TabItemCacheBean;
import com.youku.tv.assistant.ui.adapters.ChannelShowListAdapter;
import com.youku.tv.assistant.ui.viewsupport.MoreAnimationView;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshBase;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshListView;
import com.youku.tv.assistant.utils.TimeUtils;

import java.util.List;

/**
 * State comes from setters rather than arguments, and a re-created instance recovers it in init
 * from FilmLibraryTabManager's cache, keyed by the channel id saved in the Bundle.
 */
@SuppressLint("ValidFragment")
public class ChannelFragment extends BaseFragment {

	private PullToRefreshListView mShowList;
	private ChannelShowListAdapter mAdapter;
	private MoreAnimationView mFooterView;
	
	/**
	 * Updated from the broadcast's "flag" value; while true, reaching the last row requests no
	 * further page.
	 */
	private boolean mNoData; // 如果没有数据表示没有更多数据
	private FilmLibraryTabBean.TabItem mTabItem;
	
	private LinearLayout mFilterLayout;
	private TextView mFilterConten;
	
	/**
	 * Called with this fragment when the filter bar is tapped.
	 */
	private OnOperateListener mOnOperateListener;
	
	/**
	 * Key for the tab-item cache; it keeps its previous value, initially 0, when no tab item is
	 * set, and init skips restoring for id 0.
	 */
	private int mCid;
	
	private View mLoadErrorView;
	private View mEmptyView;

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
		mShowList = (PullToRefreshListView) parentView.findViewById(R.id.fragment_channel_listview);
		mFilterLayout = (LinearLayout) parentView.findViewById(R.id.fragment_channel_filter_layout);
		mFilterConten = (TextView) parentView.findViewById(R.id.fragment_channel_filter_content);
		mEmptyView = parentView.findViewById(R.id.fragment_channel_empty_layout);
		mLoadErrorView = parentView.findViewById(R.id.fragment_channel_load_error_layout);
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
		filter.addAction("ACTION_CHANNEL_SHOW_LIST"); 
		filter.addAction("ACTION_ON_PLAYLIST_CHANGED");
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_channel;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		int cid;
		// Restores only when a non-zero id was saved; a null cache entry leaves the fields at
		// their defaults, so mTabItem stays null.
		if ((savedInstanceState != null) && ((cid = savedInstanceState.getInt("channel_id")) != 0)) {
			TabItemCacheBean tabItemCacheBean = FilmLibraryTabManager.getInstance().popTabItemCache(cid);
			if (tabItemCacheBean != null) {
				mNoData = tabItemCacheBean.noData;
				mOnOperateListener = tabItemCacheBean.onOperateListener;
				mTabItem = tabItemCacheBean.tabItem;
			}
		}
		mFooterView = new MoreAnimationView(getActivity());
		// Footer starts hidden until a result says more pages exist.
		mFooterView.hideMore();
		
		mAdapter = new ChannelShowListAdapter(getActivity());
		mShowList.setAdapter(mAdapter);
		mShowList.getRefreshableView().addFooterView(mFooterView);
		
		mShowList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clears an earlier error so the refresh indicator is visible while reloading.
				mLoadErrorView.setVisibility(View.GONE);
				String label = getString(R.string.pull_to_refresh_refresh_last,
						TimeUtils.formatShortDateTime(System.currentTimeMillis()));
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); 
				if (mTabItem != null) {
					// The returned list is ignored; the data is read later in initShowList, with
					// the last argument false, once the data broadcast for this channel arrives.
					ShowListManager.getInstance().getShowList(mTabItem.id, mTabItem.getFilterStr(), true);
				}
			}
		});
		mShowList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Next-page requests go out only while more data exists and a tab item is set; the
				// footer animation runs until the next broadcast stops it.
				if (!mNoData && mTabItem != null) {
					ShowListManager.getInstance().requestShows(mTabItem.id, mTabItem.getFilterStr());
					mFooterView.startAnimation();
				}
			}
		});
		
		mFilterLayout.setOnClickListener(mFilterClickListener); 
		if (mTabItem != null) {
			mFilterConten.setText(mTabItem.getFilterTitle());
		}
		
		// Posted to the list's message queue so the first refresh starts after view creation has
		// finished.
		mShowList.post(new Runnable() {
			@Override
			public void run() {
				mShowList.setRefreshing();
			}
		});
	}

	@Override
	public void onReceive(String action, int what, Bundle bundle) {
		// The channel check drops broadcasts meant for other channels, since every channel
		// fragment listens to the same action; mTabItem must be set by this point.
		if ("ACTION_CHANNEL_SHOW_LIST".equals(action) && (bundle.getInt("channel_id") == mTabItem.id)) {
			// list data arrived
			if (what == 1048578) {
				if (mLoadErrorView.getVisibility() == View.VISIBLE) {
					mLoadErrorView.setVisibility(View.GONE);
				}
				
				boolean reload = bundle.getBoolean("reload");
				// With the reload flag it requests the list again and returns early, skipping
				// onRefreshComplete, so the refresh indicator keeps spinning until the next
				// broadcast.
				if (reload) {
					ShowListManager.getInstance().getShowList(mTabItem.id, mTabItem.getFilterStr(), true);
					return;
				}
				
				// A "data" value of 0 clears the adapter and swaps the list for the empty view;
				// any other value reloads the adapter from the manager.
				if (bundle.getInt("data") == 0) {
					mAdapter.clear();
					mShowList.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					initShowList();
					mShowList.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
				}
				
				// true hides the footer's more indicator and blocks last-row paging; false shows
				// it.
				mNoData = bundle.getBoolean("flag");
				if (mNoData) {
					mFooterView.hideMore();
				} else {
					mFooterView.showMore();
				}
				
				mFooterView.stopAnimation();
			} else if (what == 1048581) {
				// loading failed
				mFooterView.stopAnimation();
				// A failure only clears the list and shows the error view when the broadcast
				// carries the reload flag; a failed next page keeps the items already shown.
				if (bundle.getBoolean("reload")) {
					mAdapter.clear();
					mLoadErrorView.setVisibility(View.VISIBLE);
				}
			} 
			// Ends the pull-to-refresh state for any code on this action except the reload branch,
			// which returned early.
			mShowList.onRefreshComplete();
		} else if ("ACTION_ON_PLAYLIST_CHANGED".equals(action)) {
			String showId = bundle.getString("show_id");
			// added to / removed from the play list
			if (what == 1048577) {
				// true marks the show as in the play list, false (the other code) unmarks it.
				mAdapter.refreshPlayListState(showId, true);
			} else if (what == 1048579) {
				mAdapter.refreshPlayListState(showId, false);
			}
		}
	}
	
	private void initShowList() {
		// Reads the manager's current list with false as the last argument; a null result leaves
		// the adapter as it was.
		List<ShowInfo> list = ShowListManager.getInstance().getShowList(mTabItem.id, mTabItem.getFilterStr(), false);
		if (list != null) {
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTabItem != null) {
			// Both steps are guarded because the fragment may be destroyed without ever receiving
			// a tab item; the second calls initSelectOption on the tab item.
			ShowListManager.getInstance().clearChannel(mTabItem.id);
		}
		mShowList.clearRefreshListener();
		if (mTabItem != null) {
			mTabItem.initSelectOption();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mTabItem != null) {
			// Refreshes the cache key from the current tab item before saving, e.g. tab id 12
			// gives "channel_id" 12 in outState.
			mCid = mTabItem.id;
		}
		outState.putInt("channel_id", mCid);
		
		TabItemCacheBean tabItemCacheBean = new TabItemCacheBean();
		tabItemCacheBean.noData = mNoData;
		tabItemCacheBean.onOperateListener = mOnOperateListener;
		tabItemCacheBean.tabItem = mTabItem;
		// The Bundle carries only the id; the tab item, flag and listener are stored in the
		// manager's cache under that id, and init pops them when the fragment is re-created.
		FilmLibraryTabManager.getInstance().cacheTabItem(mCid, tabItemCacheBean);
	}

	private View.OnClickListener mFilterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mOnOperateListener != null) {
				mOnOperateListener.onOperate(ChannelFragment.this);
			}
		}
		
	};
	
	public FilmLibraryTabBean.TabItem getTabItem() {
		return mTabItem;
	}
	
	public void setTabItem(FilmLibraryTabBean.TabItem tabItem) {
		if (tabItem != null) {
			mTabItem = tabItem;
			setTitle(mTabItem.name);
		}
	}
	
	public void setOnOperateListener(OnOperateListener onOperateListener) {
		mOnOperateListener = onOperateListener;
	}
	
	/**
	 * Call after the tab item's filter has changed: setRefreshing starts a refresh whose request
	 * uses the new filter string, and the label shows the new filter title; mTabItem must not be
	 * null.
	 */
	public void updateShowListByFilter() {
		mShowList.setRefreshing();
		mFilterConten.setText(mTabItem.getFilterTitle());
	}
	
	/**
	 * Implemented by the owner to react when the filter bar of a channel fragment is tapped.
	 */
	public interface OnOperateListener {
		public void onOperate(ChannelFragment channelFragment);
	}
}
