/*
 * Shows a recommendation list that is filled asynchronously. findViewById builds the list, a blank
 * footer, the adapter and a loading dialog, and initDate shows the dialog and asks
 * RecommendManager for data. The result comes back through onReceive under
 * ACTION_ON_PLUGINDATA_RECOMMEND, which puts the manager's reputation list into dataList and the
 * adapter. The item click listener then reads dataList to open a show's detail page.
 */
package com.youku.tv.assistant.ui.activitys.playlist;

import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.youku.multiscreensdk.common.utils.CommonUtils;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.RecommendManager;
import com.youku.tv.assistant.models.ReputationInfo;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.adapters.ReputaionPlayAdapter;
import com.youku.tv.assistant.ui.dialogs.DialogHelper;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;
import com.youku.tv.assistant.utils.IntentHelper;
import com.youku.tv.assistant.utils.ToastUtils;

import java.util.List;

/**
 * 猜你喜欢
 */
public class PluginGuessYouLikeActivity extends BaseActivity {
	
	private ListView playListView;
	
	private ReputaionPlayAdapter recommendAdapter;
	
	/**
	 * Holds the same list that is handed to the adapter, so a click position indexes it directly;
	 * it stays null until a non-empty result arrives.
	 */
	private List<ReputationInfo> dataList;
	
	private Dialog dialog;

	@Override
	protected void findViewById() {
		playListView = (ListView) findViewById(R.id.guessListView);
		View footerLayout = LayoutInflater.from(this).inflate(R.layout.layout_list_footer_blank, null);
		// Passing false for isSelectable keeps taps on the footer from reaching onItemClick, so
		// position never runs past dataList.
		playListView.addFooterView(footerLayout, null, false);
		
		recommendAdapter = new ReputaionPlayAdapter(this);
		playListView.setAdapter(recommendAdapter);
		
		playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ReputationInfo info = dataList.get(position);
				IntentHelper.openDetail(PluginGuessYouLikeActivity.this,
						info.getShowid(), info.getShowname());				
			}
		});
		
		dialog = DialogHelper.createProgressDialog(this,
				getResources().getString(R.string.common_dialog_loading), true,
				true, null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_guess_you_like;
	}

	@Override
	protected void initDate(Bundle savedInstanceState) {
		if (dialog != null && !dialog.isShowing()) dialog.show();

		// This only starts the request; the data and the dismissal of the dialog come back later
		// through onReceive.
		RecommendManager.getInstance().requestDataList2();
	}

	@Override
	public void initTitle(NavBarLayout navbarLayout) {
		navbarLayout.setHomeAsUp(this);
		navbarLayout.setTitle(getResources().getString(R.string.playlistfragment_plugin_gussyoulike));
	}

	@Override
	public void onReceive(String action, int what, Bundle args) {
		super.onReceive(action, what, args);
		if (action.equals("ACTION_ON_PLUGINDATA_RECOMMEND")) {
			switch (what) {
			case 1048576:
				List<ReputationInfo> list = RecommendManager.getInstance().getReputationList();
				// A null or empty result leaves the earlier list on screen untouched.
				if (list != null && list.size() > 0) {
					dataList = list;
					recommendAdapter.setReputationList(dataList);
				}
				
				break;
			case 1048581:
				// Shows the text stored in args under "data", or an empty string when that key is
				// absent.
				ToastUtils.showLong(this, CommonUtils.getString(args, "data", ""));
				break;
			}
			
			// Runs for every code under this action, including codes the switch does not match, so
			// any reply closes the loading dialog.
			if (dialog != null && dialog.isShowing())
				dialog.cancel();
		}		
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
		filter.addAction("ACTION_ON_PLUGINDATA_RECOMMEND");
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
