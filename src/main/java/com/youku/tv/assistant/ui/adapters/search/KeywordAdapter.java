/*
 * Lists search suggestions and colours every non-overlapping occurrence of the typed text in each
 * suggestion blue. The search text is read from the SearchFragmeng each time a row is drawn, so
 * the highlight follows whatever is in the box at that moment. setData swaps in a new list and
 * redraws.
 */
package com.youku.tv.assistant.ui.adapters.search;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.models.KeywordResult;
import com.youku.tv.assistant.ui.fragmnets.SearchFragmeng;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索框的联想词适配器
 */
public class KeywordAdapter extends BaseAdapter {
	private Context mContext;
	private SearchFragmeng mSearchFragmeng;
	private LayoutInflater mInflater;
	/**
	 * Starts empty so getCount returns 0 before any data arrives; it is filled only through
	 * setData.
	 */
	private List<KeywordResult.KeywordItem> mData = new ArrayList<KeywordResult.KeywordItem>();

	public KeywordAdapter(Context ctx, SearchFragmeng fragment) {
		mContext = ctx;
		mSearchFragmeng = fragment;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public KeywordResult.KeywordItem getItem(int position) {
		if (position >= 0 && position < mData.size()) {
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_keyword, null);
		}
		KeywordResult.KeywordItem bean = getItem(position);

		TextView keywordText = (TextView) view
				.findViewById(R.id.item_keyword_display);
		
		String key = mSearchFragmeng.getSearchContent();
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
				bean.keyword);
		// With an empty or null search text the suggestion is shown with no highlight.
		if (!TextUtils.isEmpty(key)) {
			int index = bean.keyword.indexOf(key);
			int color = mContext.getResources().getColor(R.color.blue);
			int len = key.length();
			// The search resumes after the end of each match, so matches never overlap: keyword
			// "abcab" with key "ab" colours 0–2, then 3–5, then indexOf from 5 returns -1 and the
			// loop ends.
			while (index > -1) {
				spanBuilder.setSpan(new ForegroundColorSpan(
						color), index, index + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				index = bean.keyword.indexOf(key, index + len);
			}
		}
		keywordText.setText(spanBuilder);
		return view;
	}

	/**
	 * A null or empty list is ignored, so the previous suggestions stay on screen rather than
	 * being cleared.
	 */
	public void setData(List<KeywordResult.KeywordItem> list) {
		if (list != null && list.size() > 0) {
			mData.clear();
			mData.addAll(list);

			notifyDataSetChanged();
		}
	}
}
