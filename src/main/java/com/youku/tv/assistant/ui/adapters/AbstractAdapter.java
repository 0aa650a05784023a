/*
 * A generic BaseAdapter that leaves the layout, holder creation and row binding to subclasses, and
 * reuses rows through the list's convertView.
 */
package com.youku.tv.assistant.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T. A new row is inflated from getLayoutId() and tagged with the
 * holder from initViewHolder(); every row is then filled by initView(). setData does not notify;
 * callers call notifyDataSetChanged().
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * Starts empty, so getCount returns 0 before any setData.
	 */
	private List<T> mData = new ArrayList<T>();

	public AbstractAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<T> data) {
		// The given list is kept by reference, not copied, so later changes to it show after
		// notifyDataSetChanged; null becomes an empty list.
		mData = data != null ? data : new ArrayList<T>();
	}

	public abstract int getLayoutId();

	public abstract void initView(int position, View convertView, T data);

	public abstract AdapterMarker initViewHolder(View view);

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
			// The holder is attached only when a row is inflated. A recycled row keeps it, so
			// initView can read it back with getTag.
			convertView.setTag(initViewHolder(convertView));
		}
		initView(position, convertView, getItem(position));
		return convertView;
	}
}
