/*
 * Shows a film library screen: a tab strip over a ViewPager of channel pages, plus a popup filter
 * for the current channel. Tab loading is driven by broadcasts: initTabs reads tabs from
 * FilmLibraryTabManager, puts a local "choice" tab first and hands them to the pager adapter,
 * while a failure swaps the loading animation for an error layout that retries when clicked. When
 * a channel page asks to filter, the fragment remembers that page, shows the popup below the tabs,
 * and on OK tells the page to refresh. The isLoading flag links initTabs and onReceive so network
 * changes don't start a second load.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.common.NetworkUtil2;
import com.youku.tv.assistant.manager.FilmLibraryTabManager;
import com.youku.tv.assistant.models.FilmLibraryTabBean.ChannelType;
import com.youku.tv.assistant.models.FilmLibraryTabBean.TabItem;
import com.youku.tv.assistant.ui.adapters.FilmLibraryPagerAdapter;
import com.youku.tv.assistant.ui.fragmnets.ChannelFragment.OnOperateListener;
import com.youku.tv.assistant.ui.viewsupport.AnimationLoadingView;
import com.youku.tv.assistant.ui.viewsupport.PagerSlidingTabStrip;
import com.youku.tv.assistant.ui.viewsupport.ShowFilterView;

import java.util.ArrayList;
import java.util.List;

public class FilmLibraryFragment extends BaseFragment implements View.OnClickListener {

	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;
	private AnimationLoadingView mLoading;
	private FilmLibraryPagerAdapter mPagerAdapter;
	private ShowFilterView mFilterView;
	private View mFilterWindow;
	private PopupWindow mShowFilterWindow;
	private ChannelFragment mFilterChannelFragment;
	private View mLoadErrorLayout;
	/**
	 * Set on every initTabs call and cleared only by the tabs broadcast; while set, network-change
	 * broadcasts do not call initTabs.
	 */
	private boolean isLoading;

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter intentFilter) {
		intentFilter.addAction("ACTION_FILM_LIBRARY_TABS");
		intentFilter.addAction("ACTION_NETWORK_CHANGED");
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle data) {
		if ("ACTION_FILM_LIBRARY_TABS".equals(action)) {
			// Cleared for any result code of this broadcast, so a later network change can retry.
			isLoading = false;
			// tabs loaded
			if (resultCode == 1048578) {
				initTabs();
			}
			// tab loading failed
			if (resultCode == 1048581) {
				mLoading.setVisibility(View.GONE);
				mLoading.stoptAnimation();
				mLoadErrorLayout.setVisibility(View.VISIBLE);
			}
		} else if ("ACTION_NETWORK_CHANGED".equals(action)) {
			// Retries only when the adapter has no pages yet, nothing is pending and the device is
			// connected; relies on mPagerAdapter having been created in init.
			if (mPagerAdapter.getCount() <= 0 && !isLoading
					&& NetworkUtil2.isConnected(getActivity())) {
				initTabs();
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_film_library;
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			View view, Bundle savedInstanceState) {
		// Inflated once with no parent and later wrapped by the popup from initFilterWindow, so
		// its OK and cancel buttons are wired here.
		mFilterWindow = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_show_filter, null);

		mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.film_library_tabs);
		mViewPager = (ViewPager) view.findViewById(R.id.film_library_viewpage);
		mLoading = (AnimationLoadingView) view
				.findViewById(R.id.film_library_loading);

		mFilterView = (ShowFilterView) mFilterWindow
				.findViewById(R.id.layout_show_filter_filterview);
		mFilterWindow.findViewById(R.id.layout_show_filter_ok).setOnClickListener(this);
		mFilterWindow.findViewById(R.id.layout_show_filter_cancel).setOnClickListener(this);

		mLoadErrorLayout = view.findViewById(R.id.film_library_load_error_layout);
	}

	@Override
	public void init(Bundle savedInstanceState) {

		mPagerAdapter = new FilmLibraryPagerAdapter(getFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		// Keeps one page on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(1);

	}

	private void initTabs() {
		isLoading = true;
		List<TabItem> tabItems = FilmLibraryTabManager.getInstance()
				.getTabItems();
		// Null means the manager has no tabs yet, so the loading animation runs and isLoading
		// stays set until the tabs broadcast arrives.
		if (tabItems != null) {
			// With 3 tabs from the manager the adapter gets 4, the first being the local "choice"
			// tab.
			TabItem item = new TabItem();
			item.channelType = ChannelType.choice;
			item.name = getString(R.string.common_choice);
			List<TabItem> newItems = new ArrayList<TabItem>();
			newItems.add(item);
			newItems.addAll(tabItems);
			// Set before the items so every channel page can open the filter through
			// mOperateListener.
			mPagerAdapter.setOnOperateListener2(mOperateListener);
			mPagerAdapter.setTabItems(newItems);
			mPagerAdapter.notifyDataSetChanged();
			mTabs.setBackgroundResource(R.drawable.background_channel_tab);
			mTabs.setIndicatorPadding(getResources().getDimensionPixelSize(
					R.dimen.film_library_tab_line_padding));
			mTabs.setIndicatorDrawableResource(R.drawable.icon_select_channel);
			mTabs.setDividerColorResource(R.color.asst_common_transparent);
			mTabs.setUnderlineColor(0xaaaaaa);
			mTabs.setUnderlineHeight(1);
			mTabs.setTabBackground(R.color.asst_common_transparent);
			mTabs.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			mTabs.setTextColorResource(R.color.asst_common_black);
			mTabs.setTabTextColorStateListId(R.drawable.text_blue_channel_tab_selector);
			mTabs.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.film_library_tab_text_size));
			// Bound after the adapter has its items, so the strip reads the full tab list.
			mTabs.setViewPager(mViewPager);

			mTabs.setVisibility(View.VISIBLE);
			mLoadErrorLayout.setVisibility(View.GONE);
			mLoading.setVisibility(View.GONE);
			mLoading.stoptAnimation();
		} else {
			mLoadErrorLayout.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
			mLoading.startAnimation();
		}
	}

	private OnOperateListener mOperateListener = new OnOperateListener() {

		@Override
		public void onOperate(ChannelFragment fragment) {
			// Remembered so the OK button in onClick knows which page to refresh.
			mFilterChannelFragment = fragment;
			TabItem item = mFilterChannelFragment.getTabItem();
			showFilter(item);
		}
	};

	private void showFilter(TabItem item) {
		// The popup is built lazily on first use and reused afterwards.
		if (mShowFilterWindow == null) {
			initFilterWindow();
		}
		mShowFilterWindow.showAsDropDown(mTabs);
		mFilterView.setTabItem(item);
	}

	private void hideFilter() {
		// Reached only from the popup's own buttons, so showFilter has already created the window.
		mShowFilterWindow.dismiss();
	}

	private void initFilterWindow() {
		mShowFilterWindow = new PopupWindow(mFilterWindow,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mShowFilterWindow.setTouchable(true);
		mShowFilterWindow.setFocusable(true);
		mShowFilterWindow.setOutsideTouchable(true);
		// Gives the popup a background drawable alongside the touch and focus settings above.
		mShowFilterWindow.setBackgroundDrawable(new ColorDrawable(0xFF000000));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_show_filter_ok:
			hideFilter();
			// OK applies the filter to the page that opened it; cancel instead reverts the filter
			// view.
			mFilterChannelFragment.updateShowListByFilter();
			break;
		case R.id.layout_show_filter_cancel:
			hideFilter();
			mFilterView.cancel();
			break;
		// This listener is attached in setUserVisibleHint, so a click on the error layout retries
		// loading.
		case R.id.film_library_load_error_layout:
			initTabs();
			break;
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible it retries loading; the animation start is posted to
		// run after the current message.
		if (isVisibleToUser) {
			mLoadErrorLayout.setOnClickListener(this);
			initTabs();
			mLoading.post(new Runnable() {

				@Override
				public void run() {
					mLoading.startAnimation();
				}
			});
		}
	}
}
