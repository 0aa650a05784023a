/*
 * Pages through a replaceable list of views, adding each view to the container when its page is
 * created and removing it when the page is destroyed.
 */
package com.youku.tv.assistant.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

	/**
	 * Starts as an empty list so getCount returns zero before setViews is called.
	 */
	private List<View> views = new ArrayList<View>();
	
	public void setViews(List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// When notifyDataSetChanged runs, a view still in the list keeps a page at its new index,
		// and a view no longer in the list is dropped (POSITION_NONE). This lets the pager follow
		// a list replaced by setViews.
		int index = views.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

}
