/*
 * Hosts two app-list pages in a ViewPager with a tab strip: the curated list (AppListFragment) and
 * the user's apps (RemoteAppListFragment). Titles are loaded from string resources in the same
 * order as fragmentList, so index 0 is the curated page and index 1 is the user's apps. The pager
 * adapter and the tab styling are applied in a posted runnable. initTabs runs after setAdapter
 * there because setViewPager reads the pager's adapter to build the tabs.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.ui.adapters.BaseFragmentPagerAdapter;
import com.youku.tv.assistant.ui.viewsupport.AnimationLoadingView;
import com.youku.tv.assistant.ui.viewsupport.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class AppListMainFragment extends BaseFragment implements View.OnClickListener{
	private View mLoadErrorLayout;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;
	private BaseFragmentPagerAdapter viewPagerAdapter;
	private ArrayList<BaseFragment> fragmentList;
	private AnimationLoadingView mLoading;
	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, View view, Bundle savedInstanceState) {
		mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.app_list_tabs);
		mViewPager = (ViewPager) view.findViewById(R.id.app_list_viewpage);
		mLoading = (AnimationLoadingView) view.findViewById(R.id.app_list_loading);
		mLoadErrorLayout = view.findViewById(R.id.app_list_load_error_layout);
	
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_main_app_list;
	}
	
	private void initTabs() {
		mTabs.setBackgroundResource(R.drawable.background_channel_tab);
		mTabs.setIndicatorPadding(getResources().getDimensionPixelSize(R.dimen.film_library_tab_line_padding));
		mTabs.setIndicatorDrawableResource(R.drawable.icon_select_channel);
		mTabs.setDividerColorResource(R.color.asst_common_transparent);
		mTabs.setUnderlineColor(0xaaaaaa);
		mTabs.setUnderlineHeight(1);
		mTabs.setTabBackground(R.color.asst_common_transparent);
		mTabs.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		mTabs.setTextColorResource(R.color.asst_common_black);
		mTabs.setTabTextColorStateListId(R.drawable.text_blue_channel_tab_selector);
		mTabs.setShouldExpand(true);
		mTabs.setTextSize(getResources().getDimensionPixelSize(R.dimen.film_library_tab_text_size));
		// Links the strip to the pager; the pager must already have its adapter at this point.
		mTabs.setViewPager(mViewPager);
		mTabs.setVisibility(View.VISIBLE);
	}

	@Override
	public void init(Bundle savedInstanceState) {
		fragmentList = new ArrayList<>();
		Bundle args = new Bundle();
		args.putString("argument", "JINGPINAPP");
		AppListFragment fragment = new AppListFragment();
		fragment.setArguments(args);
		
		Bundle args1 = new Bundle();
		args1.putString("argument", "MYAPP");
		RemoteAppListFragment fragment1 = new RemoteAppListFragment();
		fragment1.setArguments(args1);
		
		// The insertion order here must match the order of titles below.
		fragmentList.add(fragment);
		fragmentList.add(fragment1);

		List<String> titles = new ArrayList<String>();
		titles.add(AppContext2.getInstance().getResources().getString(R.string.title_jingxuan));
		titles.add(AppContext2.getInstance().getResources().getString(R.string.title_my));
		viewPagerAdapter = new BaseFragmentPagerAdapter(getFragmentManager(), fragmentList);
		viewPagerAdapter.setTitles(titles);
		// Posted: this fragment is made while the main screen's pager runs its fragment
		// transaction, and this pager's own transaction must not run inside that one.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				mViewPager.setAdapter(viewPagerAdapter);
				// Keeps one page on each side alive; with only two pages, both stay created.
				mViewPager.setOffscreenPageLimit(1);
				initTabs();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
		// These are the broadcast actions this fragment subscribes to.
		filter.addAction("ACTION_ON_PLAYLIST_CHANGED");
		filter.addAction("ACTION_ON_PLUGINDATA_CHANGED");
	}

}
