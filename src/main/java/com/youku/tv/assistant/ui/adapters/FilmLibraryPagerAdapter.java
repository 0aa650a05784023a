/*
 * Builds film-library tab pages on demand from a list of tab items. Both getItem and getPageTitle
 * go through createFragment, which makes a ChannelFragment for a normal channel tab and a
 * ChoiceFragment for a choice tab. The listener from setOnOperateListener2 is handed to each
 * ChannelFragment when it is created, so it must be set before pages are built for them to receive
 * it. With no tab list the pager reports zero pages.
 */
package com.youku.tv.assistant.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.youku.tv.assistant.models.FilmLibraryTabBean;
import com.youku.tv.assistant.ui.fragmnets.BaseFragment;
import com.youku.tv.assistant.ui.fragmnets.ChannelFragment;
import com.youku.tv.assistant.ui.fragmnets.ChoiceFragment;

import java.util.List;

public class FilmLibraryPagerAdapter extends FragmentPagerAdapter {

	private List<FilmLibraryTabBean.TabItem> tabItems;

	private ChannelFragment.OnOperateListener operateListener;

	public FilmLibraryPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Returns null when the tab list is null, the position is out of range, or the tab type is
	 * neither normal nor choice.
	 */
	public BaseFragment createFragment(int position) {
		BaseFragment fragment = null;
		FilmLibraryTabBean.TabItem tabItem;
		if (null != tabItems && position >= 0 && position < tabItems.size()) {
			tabItem = tabItems.get(position);
			if (tabItem.channelType == FilmLibraryTabBean.ChannelType.normal) {
				fragment = new ChannelFragment();
				((ChannelFragment) fragment).setOnOperateListener(operateListener);
				((ChannelFragment) fragment).setTabItem(tabItems.get(position));
			} else if (tabItem.channelType == FilmLibraryTabBean.ChannelType.choice) {
				fragment = new ChoiceFragment();
				// A choice tab takes its title straight from the tab item's name.
				fragment.setTitle(tabItem.name);
			}
		}
		return fragment;
	}

	public void setOnOperateListener2(ChannelFragment.OnOperateListener listener) {
		this.operateListener = listener;
	}
	
	public void setTabItems(List<FilmLibraryTabBean.TabItem> tabItems) {
		this.tabItems = tabItems;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// After the base class detaches the fragment, its view is also taken out of the container
		// and the fragment is told to remove itself.
		super.destroyItem(container, position, object);
		BaseFragment fragment = (BaseFragment) object;
		container.removeView(fragment.getView());
		fragment.removeFragment(fragment);
	}

	@Override
	public int getCount() {
		// A null tab list counts as zero pages, so the pager shows nothing until setTabItems is
		// called.
		return tabItems != null ? tabItems.size() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		return createFragment(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A fresh fragment is built on every title request just to read its title; a normal
		// channel tab gets its title from ChannelFragment.setTabItem.
		BaseFragment fragment = createFragment(position);
		return fragment != null ? fragment.getTitle() : "";
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches a page by the fragment's current view. A fragment whose view has not been
		// created yet matches no page.
		return view == (((BaseFragment) object).getView());
	}
}
