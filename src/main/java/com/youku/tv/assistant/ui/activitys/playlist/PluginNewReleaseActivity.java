/*
 * Shows newly released programs with a paged "load more" footer. initDate fills the adapter from
 * NewReleaseManager's current list. Each tap on the footer starts a frame animation and requests
 * the page numbered intDataIndex. onReceive handles the reply under ACTION_ON_PLUGINDATA_CHANGED
 * by advancing the page and calling refreshList, which stops the animation and resets the footer
 * text. After MAX_NUM pages the footer becomes a non-clickable end marker;
 * ACTION_ON_PLAYLIST_CHANGED only redraws rows.
 */
package com.youku.tv.assistant.ui.activitys.playlist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.NewReleaseManager;
import com.youku.tv.assistant.models.PluginNewRelease;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.adapters.PluginNewReleaseAdapter;
import com.youku.tv.assistant.ui.dialogs.DialogHelper;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;
import com.youku.tv.assistant.utils.IntentHelper;
import com.youku.tv.assistant.utils.ToastUtils;

import java.util.List;

/**
 * 新节目 
 */
@SuppressLint("InflateParams")
public class PluginNewReleaseActivity extends BaseActivity {

	private ListView mPlayListView = null;

	private List<PluginNewRelease> mPlugInDataList = null;

	private PluginNewReleaseAdapter mNewReleaseAdapter = null;

	private View footerLayout;
	
	private TextView footerText;
	
	private ImageView mAnimationImage;
	
	private AnimationDrawable mAd;
	
	/** 刷新ListView时使用数据的第几页 */
	private int intDataIndex = 1;
	
	/**
	 * Pages 1 through MAX_NUM can be requested: after the third successful reply intDataIndex
	 * becomes 4, and refreshList sees 4 > 3 and locks the footer.
	 */
	private static final int MAX_NUM = 3;
	
	private Dialog dialog;

	@Override
	protected void findViewById() {

		LayoutInflater inflater = (LayoutInflater) AppContext2.getInstance()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		footerLayout = inflater.inflate(R.layout.item_footer_no_more, null); // 底部“查看更多”布局
		footerText = (TextView) footerLayout.findViewById(R.id.no_more);
		
		mPlayListView = (ListView) findViewById(R.id.playListView);
		// Not selectable, so taps on this footer go only to its own click listener and never to
		// onItemClick.
		mPlayListView.addFooterView(footerLayout, null, false);
		
		View blankFooter = LayoutInflater.from(this).inflate(R.layout.layout_list_footer_blank, null);
		mPlayListView.addFooterView(blankFooter, null, false);
		
		mNewReleaseAdapter = new PluginNewReleaseAdapter(this);
		mPlayListView.setAdapter(mNewReleaseAdapter);
		
		mAnimationImage = (ImageView)findViewById(R.id.new_release_loading);

		mPlayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				PluginNewRelease info =  mPlugInDataList.get(position);
				IntentHelper.openDetail(PluginNewReleaseActivity.this,
						info.getShowid(), info.getShowname());				
			}
		});

		footerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once intDataIndex exceeds MAX_NUM a tap does nothing, even before refreshList
				// has made the footer non-clickable.
				if (intDataIndex <= MAX_NUM) {
					startAnimation();
					
					footerText.setText(AppContext2.getInstance().getString(
							R.string.common_dialog_loading));					
					
					NewReleaseManager.getInstance().requestNewRelease(intDataIndex, null);
				}
			}
		});
	}

	/**
	 * 刷新ListView
	 */
	private void refreshList() {
		mNewReleaseAdapter.refreshList();

		stoptAnimation();
		closeDialog();

		// Example: starting from 1, replies to pages 1 and 2 move the index to 2 and 3 and keep
		// the show-old-data text; the reply to page 3 moves it to 4 and ends paging.
		if (intDataIndex > MAX_NUM) {
			footerText.setText(AppContext2.getInstance().getString(
					R.string.playlistfragment_no_more));

			footerLayout.setClickable(false);

		} else {
			footerText.setText(AppContext2.getInstance().getString(
					R.string.playlistfragment_show_old_data));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_newadded;
	}

	@Override
	protected void initDate(Bundle savedInstanceState) {		
		NewReleaseManager manager = NewReleaseManager.getInstance();
		
		dialog = DialogHelper.createProgressDialog(this, getResources()
				.getString(R.string.common_dialog_loading), true, true, null);
		// The list is read synchronously just below, so the dialog is cancelled again within this
		// same call.
		dialog.show();
		
		mPlugInDataList = manager.getNewReleaseList();
		mNewReleaseAdapter.setPlugInfoList(mPlugInDataList);
		
		closeDialog();
	}

	@Override
	public void initTitle(NavBarLayout navbarLayout) {
		navbarLayout.setHomeAsUp(this);
		navbarLayout.setTitle(getResources().getString(
				R.string.playlistfragment_plugin_new_release));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NewReleaseManager.getInstance().release();
	}
	
	@Override
	public void onReceive(String action, int what, Bundle args) {
		super.onReceive(action, what, args);
		if (action.equals("ACTION_ON_PLUGINDATA_CHANGED")) { // 新节目
			switch (what) {
			case 1048577:
				final int totalCount = args.getInt("data");
				
				// On a zero total the page index stays put, and the footer is locked straight away
				// without calling refreshList.
				if (totalCount != 0) {
					intDataIndex++;
					refreshList();

				} else {
					stoptAnimation();
					
					footerText.setText(AppContext2.getInstance().getString(
							R.string.playlistfragment_no_more));

					footerLayout.setClickable(false);					
				}
				
				break;
				
			case 1048581:
				// Shows the string resource common_get_data_failed.
				ToastUtils.showLong(
						AppContext2.getInstance(),
						AppContext2.getInstance()
								.getString(R.string.common_get_data_failed));
						
						// The page index is not advanced here, so the footer goes back to the
						// show-old-data text and the next tap requests the same page again.
						refreshList();
						
				break;
				
			}			
		}  else if(action.equals("ACTION_ON_PLAYLIST_CHANGED")) {
			mNewReleaseAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {		
		filter.addAction("ACTION_ON_PLUGINDATA_CHANGED");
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
	
	public void startAnimation() {
		mAnimationImage
				.setBackgroundResource(R.anim.pull_refresh_animation);
		mAnimationImage.setVisibility(View.VISIBLE);

		mAd = (AnimationDrawable) mAnimationImage.getBackground();

		if (mAd.isRunning()) mAd.stop();

		mAd.start();
	}

	public void stoptAnimation() {
		mAnimationImage.setVisibility(View.GONE);

		// mAd is null until startAnimation has run once, for example when a reply arrives through
		// refreshList before any footer tap.
		if (mAd != null && mAd.isRunning())
			mAd.stop();

		// Swaps back to a static frame, so the hidden image holds no running animation.
		mAnimationImage
				.setBackgroundResource(R.drawable.list_pull_refresh_10);
	}
	
	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) dialog.cancel();
	}

}
