/*
 * Pages through a caller-supplied list of BaseFragment instances, one fragment per position, with
 * optional titles supplied separately through setTitles. The fragment list alone decides the page
 * count, and titles are looked up by the same position index.
 */
package com.youku.tv.assistant.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.youku.tv.assistant.ui.fragmnets.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<BaseFragment> fragments;

	private List<String> titles;

    public BaseFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public BaseFragment getFragment(int index) {
		return fragments.get(index);
	}
	
	public void setTitles(List<String> titles) {
		this.titles = titles;
	}

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

	@Override
	public int getItemPosition(Object object) {
		// The base PagerAdapter reports POSITION_UNCHANGED, so swapping fragments in the list does
		// not rebuild pages that already exist.
		return super.getItemPosition(object);
	}

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or empty title list yields no title. Otherwise the title list needs at least as
        // many entries as there are fragments, or get throws IndexOutOfBoundsException.
        return (titles != null && titles.size() > 0) ? titles.get(position) : null;
    }
}
