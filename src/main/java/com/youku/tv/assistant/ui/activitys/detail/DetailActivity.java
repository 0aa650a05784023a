/*
 * Shows the detail screen for one show: its title, score, dates, play count, poster and blurred
 * background, plus a pager of detail, episode and recommendation tabs. The show id comes from the
 * launching intent, and the show's data is looked up from ShowManager. initTab and refreshUI
 * rebuild the tabs and header from mShowInfo whenever that data changes. The data changes when a
 * new intent arrives, when a recommendation is tapped, or when a matching broadcast reaches
 * onReceive. Broadcasts also deliver poster images and playlist changes, which keep the
 * add-to-playlist button in step.
 */
package com.youku.tv.assistant.ui.activitys.detail;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.utils.Profile;
import com.baseproject.volley.VolleyError;
import com.baseproject.volley.toolbox.ImageLoader;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.PlayingAnimationManager;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.ShowManager;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.statis.FromType;
import com.youku.tv.assistant.statis.StatisManager2;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.adapters.detail.DetailFragmentPagerAdapter;
import com.youku.tv.assistant.ui.fragmnets.BaseFragment;
import com.youku.tv.assistant.ui.fragmnets.detail.DescribeFragment;
import com.youku.tv.assistant.ui.fragmnets.detail.EpisodeFragment;
import com.youku.tv.assistant.ui.fragmnets.detail.RecommendFragment;
import com.youku.tv.assistant.ui.navigation.Menu2;
import com.youku.tv.assistant.ui.navigation.MenuItem;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;
import com.youku.tv.assistant.ui.navigation.NavBarMenuListener;
import com.youku.tv.assistant.ui.viewsupport.PagerSlidingTabStrip;
import com.youku.tv.assistant.ui.viewsupport.ProjectiveView;
import com.youku.tv.assistant.utils.IntentHelper;
import com.youku.tv.assistant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity implements View.OnClickListener, RecommendFragment.RecommendItemListener {

	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;
	private DetailFragmentPagerAdapter mDetailPageAdapter;

	private String mShowId;
	private String mShowName;
	private ShowInfo mShowInfo;
	/**
	 * False until the first reset; while true, initTab skips the one-time offscreen limit and tab
	 * styling.
	 */
	private boolean isUpdate;

	private TextView mTitle;
	private TextView mScore;
	private TextView mPublish;
	private TextView mPlayCount;
	private TextView mEpisodeInfo;
	private TextView mUpdateNotice;
	private ProjectiveView mProjectiveView;

	private ImageView mBackground;
	private ImageView mPlaybill;

	private TextView mPlaylist;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_detail;
	}

	@Override
	protected void findViewById() {
		mViewPager = (ViewPager) findViewById(R.id.detail_content_page);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.detail_tabs);

		mTitle = (TextView) findViewById(R.id.detail_title);
		mScore = (TextView) findViewById(R.id.detail_score);
		mPublish = (TextView) findViewById(R.id.detail_publish_content);
		mPlayCount = (TextView) findViewById(R.id.detail_play_content);
		mEpisodeInfo = (TextView) findViewById(R.id.detail_episode_info);
		mUpdateNotice = (TextView) findViewById(R.id.detail_update_notice);

		mPlaybill = (ImageView) findViewById(R.id.detail_playbill);
		mBackground = (ImageView) findViewById(R.id.detail_show_info_background);

		mPlaylist = (TextView) findViewById(R.id.detail_operation_playlist);
		mProjectiveView = (ProjectiveView) findViewById(R.id.detail_operation_play);
	}

	@Override
	protected void initDate(Bundle savedInstanceState) {
		// Runs first so that mShowId is set before getShowInfo reads it; the views and
		// navBarLayout must already be assigned.
		initParam(getIntent());

		mPlaylist.setOnClickListener(this);
		mProjectiveView.setOnProjectiveListener(mOnProjectiveListener);

		// May be null if ShowManager has no data yet; initTab and refreshUI then do nothing until
		// an ACTION_SHOW_INFO broadcast for this id reloads it.
		mShowInfo = getShowInfo();

		initTab();
		refreshUI();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String showId = "";
		if (intent != null)
			showId = intent.getStringExtra("show_id");

		if (isPanelExpanded())
			collapsePanel();

		// A new intent for the show already shown leaves the screen as is, apart from collapsing
		// the panel; only a different id clears the header fields and reloads.
		if (!showId.equals(mShowId)) {
			initParam(intent);
			mTitle.setText(mShowName);
			mPublish.setText("");
			mPlayCount.setText("");
			navBarLayout.setTitle(mShowName);
			mEpisodeInfo.setText("");

			reset();
		}
	}

	private void initParam(Intent intent) {
		if (intent == null) {
			finish();
		} else {
			mShowId = intent.getStringExtra("show_id");
			mShowName = intent.getStringExtra("name");
			// An empty or missing name gives a blank title rather than passing null to the nav
			// bar.
			if (TextUtils.isEmpty(mShowName)) {
				navBarLayout.setTitle("");
			} else {
				navBarLayout.setTitle(mShowName);
			}
			if (!TextUtils.isEmpty(mShowId)) {
				Log.e("s_tag", "[DetailActivity]showId=" + mShowId);
			}
		}
	}

	private ShowInfo getShowInfo() {
		return ShowManager.getInstance().getShowInfo(mShowId);
	}

	private void initTab() {
		if (mShowInfo != null) {
			List<BaseFragment> fragments = new ArrayList<BaseFragment>();
			DescribeFragment describeFragment = new DescribeFragment();
			describeFragment.setTitle(getString(R.string.label_detail));
			describeFragment.setShowInfo(mShowInfo);
			fragments.add(describeFragment);

			// The episode tab is left out only for a movie-category show with exactly one episode.
			// Example: a movie with episode_total 1 gets two tabs (detail, recommend); a movie
			// with 2, or any series, gets three.
			if (!getString(R.string.common_movie).equals(mShowInfo.showcategory) || mShowInfo.episode_total != 1) {
				EpisodeFragment episodeFragment = new EpisodeFragment();
				episodeFragment.setTitle(getString(R.string.common_episode));
				episodeFragment.setShowInfo(mShowInfo);
				fragments.add(episodeFragment);
			}

			RecommendFragment recommendFragment = new RecommendFragment();
			recommendFragment.setShowId(mShowId);
			recommendFragment.setTitle(getString(R.string.common_recommended_related));
			fragments.add(recommendFragment);

			// The adapter is created once; later rebuilds swap its fragment list so the same
			// instance is reused.
			if (mDetailPageAdapter == null) {
				mDetailPageAdapter = new DetailFragmentPagerAdapter(getSupportFragmentManager(), fragments);
			} else {
				mDetailPageAdapter.setFragments(fragments);
			}

			mViewPager.setAdapter(mDetailPageAdapter);
			if (!isUpdate) {
				// With at most three pages, a limit of 2 keeps every tab alive from any position,
				// so switching tabs does not recreate them.
				mViewPager.setOffscreenPageLimit(2);

				mTabs.setTextColor(Color.BLACK);
				mTabs.setShouldExpand(true);
				mTabs.setIndicatorHeight(4);
				mTabs.setUnderlineHeight(2);
				mTabs.setIndicatorColorResource(R.color.blue);
				mTabs.setDividerColorResource(R.color.asst_common_transparent);
				mTabs.setTabBackground(R.color.asst_common_transparent);
				mTabs.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				mTabs.setTabTextColorStateListId(R.drawable.text_blue_channel_tab_selector);
				mTabs.setTextSize((int) getResources().getDimension(R.dimen.detail_tab_text_size));
				mTabs.setTabPaddingLeftRight(0);

			}
			// Called on every rebuild so the strip picks up the new tab count and titles.
			mTabs.setViewPager(mViewPager);

			mViewPager.setCurrentItem(0);
		}
	}

	private void refreshUI() {
		if (mShowInfo != null) {
			PlayingAnimationManager.getInstance().bindShowInfo(mProjectiveView, mShowInfo);
			mTitle.setText(mShowInfo.showname);
			mPublish.setText(mShowInfo.releasedate);
			mPlayCount.setText(mShowInfo.showtotal_vv);
			navBarLayout.setTitle(mShowInfo.showname);
			mEpisodeInfo.setText(mShowInfo.text_state);
			// The notice is shown only for an unfinished show (completed == 0) that has notice
			// text; INVISIBLE keeps its layout space.
			if (TextUtils.isEmpty(mShowInfo.update_notice) || mShowInfo.completed != 0) {
				mUpdateNotice.setVisibility(View.INVISIBLE);
			} else {
				mUpdateNotice.setVisibility(View.VISIBLE);
				mUpdateNotice.setText(mShowInfo.update_notice + getString(R.string.update_notice));
			}
			mScore.setText(StringUtils.buildSizedText(mShowInfo.reputation,
					(int) getResources().getDimension(R.dimen.detail_score_text_size)));
			// Requests the images for this show; they arrive later through the
			// ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER branch of onReceive.
			VirtualControllerManager.getInstance()
					.executeRequestCircleImageDataTask(mShowInfo.toPlayInfo(), 60, 0, 0, true, false);

			// Must stay inside the null check because updatePlaylistState reads mShowInfo without
			// checking it.
			updatePlaylistState();
		}

	}

	private void reset() {
		// Marks every build after this one as an update, so initTab leaves the existing tab
		// styling alone.
		isUpdate = true;
		mShowInfo = null;
		mShowInfo = getShowInfo();
		// Clears the previous show's images so they are not shown while the new ones load.
		mPlaybill.setImageBitmap(null);
		mBackground.setImageBitmap(null);
		// Old fragments must be removed before initTab builds the new set; it relies on the
		// adapter already existing from a first build.
		clearLastShow();

		initTab();
		refreshUI();
	}

	private void clearLastShow() {
		// Walks from the last index down to 0, fetching each fragment from the adapter and passing
		// it to removeFragment; the adapter's list is cleared afterwards.
		for (int i = mDetailPageAdapter.getCount() - 1; i >= 0; i--) {
			BaseFragment fragment = mDetailPageAdapter.getFragment(i);
			removeFragment(fragment);
		}
		mDetailPageAdapter.clearFragments();
	}

	private ProjectiveView.OnProjectiveListener mOnProjectiveListener = new ProjectiveView.OnProjectiveListener() {

		@Override
		public void onStateChanged(ProjectiveView.State state) {
		}

		@Override
		public void onPlayClick() {
			// The play button only opens the control panel; it is not closed again if already
			// open.
			if (!isPanelExpanded()) {
				expandPanel();
			}
			// Records the detail screen as the play source for the statistics reported later.
			StatisManager2.playFrom = FromType.detail;
		}
	};

	@Override
	public void initTitle(NavBarLayout navigator) {
		navigator.setHomeAsUp(this);
		navigator.setNavBarMenuListener(new NavBarMenuListener() {

			@Override
			public Menu2 getMenu() {
				Menu2 menu = new Menu2();
				// Adds one search item with id 0, which accept matches on.
				menu.addItem(0, R.drawable.icon_search, R.string.common_search, true).setShowAsAction(0);
				return menu;
			}

			@Override
			public void onMenuShow(Menu2 menu) {
			}

			@Override
			public boolean accept(MenuItem item) {
				switch (item.getId()) {
				case 0:
					IntentHelper.openSearch(DetailActivity.this);
					break;
				default:
					break;
				}
				// Every item counts as handled, including ids other than 0.
				return true;
			}
		});
	}

	@Override
	protected boolean showPlayControlLayout() {
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.detail_operation_playlist:
			// Only the stored data is changed here; isInPlayList and the button are updated in
			// onReceive when ACTION_ON_PLAYLIST_CHANGED arrives for this show.
			if (mShowInfo != null) {
				if (mShowInfo.isInPlayList) {
					PlayListManager.getInstance().deletePlayInfoFromLocalDB(mShowInfo.showid);
				} else {
					PlayListManager.getInstance().savePlayInfoToLocalDB2(mShowInfo.toPlayInfo());
				}
			}
			break;
		}
	}

	@Override
	public void onReceive(String action, int type, Bundle data) {
		if ("ACTION_SHOW_INFO".equals(action)) {
			String id = data.getString("show_id");
			// Only this type value, for the current show id, reloads the data and rebuilds the
			// tabs and header.
			if (type == 1048582 && id.equals(mShowId)) {
				mShowInfo = getShowInfo();
				initTab();
				refreshUI();
			}
		} else if ("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER".equals(action)) {
			final String id = data.getString("show_id");
			if (mShowId.equals(id)) {
				final String flag = data.getString("flag");
				if ("ui_poster".equals(flag)) {
					// The poster is fetched from the shared image loader keyed by the show id;
					// errors are ignored, leaving the image blank after a reset.
					Profile.getImageLoader().get(id, new ImageLoader.ImageListener() {

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							mPlaybill.setImageBitmap(response.getBitmap());
						}

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
				} else if ("ui_blur_bg".equals(flag)) {
					// The blurred background uses the show id with the flag appended as its key,
					// so it stays apart from the poster.
					Profile.getImageLoader().get(id + "ui_blur_bg", new ImageLoader.ImageListener() {

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							mBackground.setImageBitmap(response.getBitmap());
						}

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
				}
			}
		} else if ("ACTION_ON_PLAYLIST_CHANGED".equals(action)) {
			String showId = data.getString("show_id");
			// Ignores changes for other shows and, through the null checks, broadcasts that arrive
			// before the data has loaded.
			if (mShowInfo != null && mShowInfo.showid != null && mShowInfo.showid.equals(showId)) {
				// One type marks the show as added and another as removed; any other type leaves
				// the flag unchanged but still refreshes the button.
				if (type == 1048577) {
					mShowInfo.isInPlayList = true;
				} else if (type == 1048579) {
					mShowInfo.isInPlayList = false;
				}
				updatePlaylistState();
			}
		}
	}

	private void updatePlaylistState() {
		// Needs a non-null mShowInfo; both callers check for null before calling.
		if (mShowInfo.isInPlayList) {
			mPlaylist.setText(R.string.common_already_add_playlist);
			mPlaylist.setTextColor(getResources().getColor(R.color.device_manager_dlna_name));
			mPlaylist.setBackgroundResource(R.drawable.button_style7_solid_grey_selector);
		} else {
			mPlaylist.setText(R.string.common_add_playlist);
			mPlaylist.setTextColor(getResources().getColor(R.color.white));
			mPlaylist.setBackgroundResource(R.drawable.button_style1_dev_connect_selector);
		}
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter intentFilter) {
		// These three actions match the three branches handled in onReceive.
		intentFilter.addAction("ACTION_SHOW_INFO");
		intentFilter.addAction("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER");
		intentFilter.addAction("ACTION_ON_PLAYLIST_CHANGED");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("s_tag", "[DetailActivity]onDestroy->");
	}

	@Override
	public void onItemClick(final ShowInfo showInfo) {
		if (showInfo != null) {
			// The new id is set before reset so that getShowInfo loads the tapped show. The header
			// is filled from the tapped item first, so it stays filled even if ShowManager has no
			// data for it yet. mShowName is left unchanged.
			mShowId = showInfo.showid;
			mTitle.setText(showInfo.showname);
			mPublish.setText(showInfo.releasedate);
			mPlayCount.setText(showInfo.showtotal_vv);
			navBarLayout.setTitle(showInfo.showname);
			mEpisodeInfo.setText(showInfo.text_state);
			mScore.setText(StringUtils.buildSizedText(showInfo.reputation,
					(int) getResources().getDimension(R.dimen.detail_score_text_size)));
			reset();
		}
	}

}
