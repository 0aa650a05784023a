/*
 * Shows the list of shows for the fixed channel id parsed from CHOICE_CHANNEL_ID in a
 * pull-to-refresh list. The first pull reads whatever ShowListManager already holds for that id,
 * later pulls request another page, and once a result sets the no-more flag, pulls just close
 * after two seconds. ACTION_CHANNEL_SHOW_LIST broadcasts for that id refresh the adapter and
 * reveal the "no more" footer, or, on a failed reload, reset the channel and show the error view.
 * Play-list and virtual-controller broadcasts update single shows in the adapter.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.ShowListManager;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.ui.adapters.ChoiceAdapter;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshBase;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshListView;
import com.youku.tv.assistant.utils.DimenUtils;
import com.youku.tv.assistant.utils.TimeUtils;

import java.util.List;

public class ChoiceFragment extends BaseFragment {

	/**
	 * Kept as a string and parsed in init, giving channel id -101.
	 */
	public static final String CHOICE_CHANNEL_ID = "-101";

	private PullToRefreshListView mListView;
	private TextView mFooterView;

	private boolean mNoData; // 如果没有数据表示没有更多数据
	private int mChannelId;
	
	/**
	 * True until the first pull; the first pull then only reads cached data, and a failed reload
	 * sets it back so the next pull reads again instead of paging.
	 */
	private boolean isFirstRequest = true;
	
	private ChoiceAdapter mAdapter;
	/**
	 * Delays closing the refresh indicator when no more data remains.
	 */
	private Handler mHandler = new Handler();

	private View mLoadErrorView;

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
		mListView = (PullToRefreshListView) parentView.findViewById(R.id.fragment_choice_listview);
		mLoadErrorView = parentView.findViewById(R.id.fragment_choice_load_error_layout);
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
		filter.addAction("ACTION_CHANNEL_SHOW_LIST");
		filter.addAction("ACTION_ON_PLAYLIST_CHANGED");
		filter.addAction("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER");
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_choice;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		// Bottom padding of play_contorl_layout_height leaves that much space under the 60dp
		// footer text.
		layout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.play_contorl_layout_height));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(getActivity(), 60.0F));
		mFooterView = new TextView(getActivity());
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.spToPx(getActivity(), 12.0F));
		mFooterView.setTextColor(0xffc9c8c8);
		mFooterView.setText(R.string.common_not_more);
		// INVISIBLE rather than GONE, so the footer keeps its height before the first data
		// arrives.
		mFooterView.setVisibility(View.INVISIBLE);
		layout.addView(mFooterView, params);

		mChannelId = Integer.parseInt(CHOICE_CHANNEL_ID);
		mAdapter = new ChoiceAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.getRefreshableView().addFooterView(layout);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = getString(R.string.pull_to_refresh_refresh_last,
						TimeUtils.formatShortDateTime(System.currentTimeMillis()));
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mLoadErrorView.setVisibility(View.GONE);
				// With no more data no request is sent; the indicator closes 2000 ms later through
				// mRefreshCompleteRunnable.
				if (mNoData) {
					mHandler.postDelayed(mRefreshCompleteRunnable, 2000);
				} else {
					// The first pull only calls refreshData; the indicator closes when the next
					// ACTION_CHANNEL_SHOW_LIST broadcast for this id arrives.
					if (isFirstRequest) {
						isFirstRequest = false;
						refreshData();
					} else {
						// A null filter string requests the next page for this channel.
						ShowListManager.getInstance().requestShows(mChannelId, null);
					}
				}
			}
		});

		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.setRefreshing();
			}
		});
	}
	
	private void refreshData() {
		// false as the last argument reads the manager's current list, which is passed to the
		// adapter as returned.
		List<ShowInfo> list = ShowListManager.getInstance().getShowList(mChannelId, null, false);
		mAdapter.setData(list);
	}
	
	private Runnable mRefreshCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			mListView.onRefreshComplete();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the manager's data for this channel and detaches the refresh listener.
		ShowListManager.getInstance().clearChannel(mChannelId);
		mListView.clearRefreshListener();
	}

	@Override
	public void onReceive(String action, int what, Bundle bundle) {
		if ("ACTION_CHANNEL_SHOW_LIST".equals(action) && (bundle.getInt("channel_id") == mChannelId)) {
			// list data arrived
			if (what == 1048578) {
				// Stores the flag before refreshing, so the next pull knows whether to request
				// more.
				mNoData = bundle.getBoolean("flag");
				refreshData();
				// The "no more" footer appears with the first data and is never hidden again.
				if (mFooterView.getVisibility() != View.VISIBLE) {
					mFooterView.setVisibility(View.VISIBLE);
				}
			} else if (what == 1048581) {
				// loading failed
				if (bundle.getBoolean("reload")) {
					// On a failed reload the channel's data is dropped and isFirstRequest is
					// reset, so the next pull reads afresh.
					ShowListManager.getInstance().clearChannel(mChannelId);
					isFirstRequest = true;
					mAdapter.clear();
					mLoadErrorView.setVisibility(View.VISIBLE);
				}
			}
			// Ends the refresh for both codes on this action.
			mListView.onRefreshComplete();
		} else if ("ACTION_ON_PLAYLIST_CHANGED".equals(action)) {
			String showId = bundle.getString("show_id");
			// added to / removed from the play list
			if (what == 1048577) {
				// true marks the show as in the play list; the other code unmarks it.
				mAdapter.refreshPlayListState(showId, true);
			} else if (what == 1048579) {
				mAdapter.refreshPlayListState(showId, false);
			}
		} else if ("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER".equals(action)) {
	    	boolean update = bundle.getBoolean("update"); 
	    	// Only updates with flag "ui_poster" or "ui_blur_bg" refresh that show's playbill;
	    	// other broadcasts on this action are ignored.
	    	if (update) {
		    	String showId = bundle.getString("show_id");
		    	String type = bundle.getString("flag");
		    	if ("ui_poster".equals(type) || "ui_blur_bg".equals(type)) {
		    		mAdapter.refreshPlaybill(showId);
		    	}
	    	}
		}
	}
	
}
