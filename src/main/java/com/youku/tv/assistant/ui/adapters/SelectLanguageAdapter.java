/*
 * Lists a video's languages as rows, each with a name button and a code text. The row whose name
 * equals the current language name is highlighted with a distinct background and blue text.
 */
package com.youku.tv.assistant.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.models.VideoUrlBean;

import java.util.List;

public class SelectLanguageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Null until setData, which keeps the caller's list itself. clear therefore empties that same
	 * list and requires setData to have been called first.
	 */
	private List<VideoUrlBean.Language> langsList = null;
	private String curLangName = null;
	private Context mContext;

	public SelectLanguageAdapter(Context CTX) {
		mContext = CTX;
		mInflater = LayoutInflater.from(mContext);
	}

	public void clear() {
		langsList.clear();
	}

	@Override
	public int getCount() {
		return (langsList != null) ? langsList.size() : 0;
	}

	/**
	 * Returns null only while no list is set; an out-of-range position throws from List.get.
	 */
	@Override
	public VideoUrlBean.Language getItem(int position) {
		if (langsList != null) {
			return langsList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_play_mode_select_item, null);
		}

		Button langNameButton = (Button) convertView.findViewById(R.id.langName);
		// The default style is reapplied on every bind, so a recycled row that was highlighted
		// loses the highlight before the match check.
		langNameButton.setBackgroundResource(R.drawable.background_mode_item_selector);
		langNameButton.setTextColor(mContext.getResources().getColor(R.color.asst_common_white));
		TextView langCodeView = (TextView) convertView.findViewById(R.id.langCode);
		langNameButton.setText(langsList.get(position).lang);
		langCodeView.setText(langsList.get(position).langcode);

		if (curLangName != null && (curLangName.equals(langsList.get(position).lang) == true)) {
			langNameButton.setBackgroundResource(R.drawable.btn_style3_playlist_rescan_setting_normal);
			langNameButton.setTextColor(mContext.getResources().getColor(R.color.blue));
		}

		return convertView;
	}

	/**
	 * Neither setter notifies the adapter; the caller must call notifyDataSetChanged for rows to
	 * update.
	 */
	public void setCurLangName(String langName) {
		curLangName = langName;
	}

	public void setData(List<VideoUrlBean.Language> langs) {
		langsList = langs;
	}

}
