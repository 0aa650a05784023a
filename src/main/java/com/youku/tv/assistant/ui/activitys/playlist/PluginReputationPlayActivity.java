/*
 * Shows the reputation playlist from ReputationManager's database in a pull-to-refresh list with
 * pulling turned off. findViewById builds the list, footer, adapter and loading dialog. initDate
 * loads the rows synchronously into reputationList and the adapter, showing the dialog and
 * cancelling it around the load. Taps open a show's detail page, and ACTION_ON_PLAYLIST_CHANGED
 * broadcasts only redraw the rows.
 */
package com.youku.tv.assistant.ui.activitys.playlist;

import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.ReputationManager;
import com.youku.tv.assistant.models.ReputationInfo;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.adapters.ReputaionPlayAdapter;
import com.youku.tv.assistant.ui.dialogs.DialogHelper;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshBase;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshListView;
import com.youku.tv.assistant.utils.IntentHelper;

import java.util.List;

/**
 * 口碑片单
 */
public class PluginReputationPlayActivity extends BaseActivity {

	private PullToRefreshListView playListView;

	private ReputaionPlayAdapter reputationAdapter;
	
	private List<ReputationInfo> reputationList;
	
	private View footerLayout;
	
	private ReputationManager mReputationManager;
	
	private ListView actualListView;
	
	private Dialog dialog;
	
	public PluginReputationPlayActivity() {
		// The singleton is taken at construction, before any view or data setup, and is used by
		// initDate.
		mReputationManager = ReputationManager.getInstance();
	}
	
	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) dialog.cancel();
	}
	

	@Override
	protected void findViewById() {
		playListView = (PullToRefreshListView)findViewById(R.id.reputationListView);
		footerLayout = LayoutInflater.from(this).inflate(R.layout.layout_list_footer_blank, null);
		
		actualListView = playListView.getRefreshableView();		
		// The footer goes on the inner ListView returned by getRefreshableView, not on the
		// pull-to-refresh wrapper. Passing false for isSelectable keeps taps on it out of
		// onItemClick.
		actualListView.addFooterView(footerLayout, null, false);		
		
		reputationAdapter = new ReputaionPlayAdapter(this);
		playListView.setAdapter(reputationAdapter);
		// DISABLED mode turns off the pull gestures, so the list only ever shows what initDate
		// loaded.
		playListView.setMode(PullToRefreshBase.Mode.DISABLED);
		playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The reported position runs one ahead of the list index here, so tapping position
				// 1 opens reputationList element 0.
				ReputationInfo info = reputationList.get(position - 1);
				IntentHelper.openDetail(PluginReputationPlayActivity.this,
						info.getShowid(), info.getShowname());				
			}
		});
		
		dialog = DialogHelper.createProgressDialog(this,
				getResources().getString(R.string.common_dialog_loading), true,
				true, null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_reputation;
	}

	@Override
	protected void initDate(Bundle savedInstanceState) {
		if (dialog != null && !dialog.isShowing()) dialog.show();
		
		reputationList = mReputationManager.loadFromDb();
		reputationAdapter.setReputationList(reputationList);
		
		closeDialog();
	}

	@Override
	public void initTitle(NavBarLayout navbarLayout) {
		navbarLayout.setHomeAsUp(this);
		navbarLayout.setTitle(getResources().getString(R.string.playlistfragment_plugin_reputation_play));
	}

	@Override
	public void onReceive(String action, int what, Bundle args) {
		super.onReceive(action, what, args);
		if (action.equals("ACTION_ON_PLAYLIST_CHANGED")) {
			// The data list is not reloaded; only the existing rows are redrawn.
			reputationAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
		filter.addAction("ACTION_ON_PLAYLIST_CHANGED");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected boolean showPlayControlLayout() {
		return true;
	}
	
}
