/*
 * Shows search-history keywords as TextView rows and keeps its own copy of the records. A tap
 * hands the keyword to SearchFragmeng, which runs the search.
 */
package com.youku.tv.assistant.ui.adapters.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.models.SearchRecordItem;
import com.youku.tv.assistant.ui.fragmnets.SearchFragmeng;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史适配器. A tap on a record searches its keyword again through the fragment; the grid
 * has no item click listener of its own.
 */
public class SearchRecordAdapter extends BaseAdapter {
	private Context mContext;
	private SearchFragmeng mSearchFragmeng;
	/**
	 * Holds a copy, so the manager's list can change without the adapter seeing it.
	 */
	private List<SearchRecordItem> mData = new ArrayList<SearchRecordItem>();

	public SearchRecordAdapter(Context ctx, SearchFragmeng fragment) {
		mContext = ctx;
		mSearchFragmeng = fragment;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SearchRecordItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_search_record, parent, false);
			// The listener is set once, when the view is inflated. It finds the record through the
			// view's tag, which getView rewrites on every bind, so a recycled row searches the
			// keyword it shows now.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSearchFragmeng.setSearchContent(((SearchRecordItem) v.getTag()).keyword);
				}
			});
		}
		SearchRecordItem item = getItem(position);
		view.setTag(item);
		view.setText(item.keyword);
		return view;
	}

	public void setData(List<SearchRecordItem> list) {
		// Clearing and then adding replaces the copy, a null list leaves it empty, and the list is
		// told to redraw.
		mData.clear();
		if (list != null) {
			mData.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void deleteAll() {
		// Only the adapter's copy is cleared; this call does not touch any history stored
		// elsewhere.
		mData.clear();
		notifyDataSetChanged();
	}
}
