/*
 * Holds the play-list page: a tab strip bound to a ViewPager whose adapter holds a single
 * PlayListFragment.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.ui.adapters.BaseFragmentPagerAdapter;
import com.youku.tv.assistant.ui.viewsupport.PagerSlidingTabStrip;

import java.util.ArrayList;

public class PlayListViewPagerFragment extends BaseFragment{

	
	private PagerSlidingTabStrip tabs;
    private ViewPager mPager;
    private BaseFragmentPagerAdapter adapter;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_playlist_viewpager;
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
		
	}

	@Override
	public void createView(LayoutInflater inflater,
			ViewGroup container, View view,
			Bundle savedInstanceState) {
		 tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
	     mPager = (ViewPager) view.findViewById(R.id.playlist_pager);
	}

	@Override
	public void init(Bundle savedInstanceState) {
	    ArrayList<BaseFragment> list = new ArrayList<BaseFragment>();
        // The loop runs once, so the pager has exactly one page.
        for (int i = 0; i < 1; i++) {
        	PlayListFragment item =  new PlayListFragment();
	        list.add(item);
        }
        
        adapter = new BaseFragmentPagerAdapter(getFragmentManager(), list);
        
        mPager.setAdapter(adapter);
       
        // A limit of 10 keeps every page alive when it is off screen, so the play list keeps its
        // state and broadcast handling.
        mPager.setOffscreenPageLimit(10);
        
        tabs.setViewPager(mPager);

	}
	
}
