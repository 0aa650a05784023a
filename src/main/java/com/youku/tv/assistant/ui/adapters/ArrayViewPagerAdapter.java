/*
 * Serves a fixed list of prebuilt views to a ViewPager, where each page object is the view itself.
 * The view is added to the container when its page is instantiated and removed when the page is
 * destroyed, so identity comparison is enough to match pages to views.
 */
package com.youku.tv.assistant.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 页面切换适配器
 */
public class ArrayViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;
	
	public ArrayViewPagerAdapter(ArrayList<View> views) {
		// The list reference is kept as is, so later changes to the caller's list change what
		// getCount and instantiateItem see.
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so a plain reference check
		// identifies it.
		return view == object;
	}
}
