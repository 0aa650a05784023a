/*
 * Holds its own copy of a fragment list for the detail pager. setFragments refills the copy in
 * place and clearFragments empties it, and both then call notifyDataSetChanged. An out-of-range
 * position gives a null fragment and an empty title instead of throwing.
 */
package com.youku.tv.assistant.ui.adapters.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.youku.tv.assistant.ui.fragmnets.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DetailFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

	public DetailFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		// The list is copied, so later edits to the caller's list do not reach the pager until
		// setFragments is called.
		this.fragments.addAll(fragments);
	}

	public BaseFragment getFragment(int index) {
		return index >= 0 && index < fragments.size() ? fragments.get(index) : null;
	}
	
	public void clearFragments() {
		if(null != fragments) {
			fragments.clear();
			this.notifyDataSetChanged();
		}
	}
	
	public void setFragments(List<BaseFragment> fragments) {
		// A null argument is ignored and the current fragments stay in place.
		if(null != fragments) {
			this.fragments.clear();
			this.fragments.addAll(fragments);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		BaseFragment fragment = getFragment(position);
		return fragment != null ? fragment.getTitle() : "";
	}
}
