/*
 * Lists recommended shows, filling each item_detail_recommend row with the show's poster URL,
 * state text, name, slash-joined genres, play count and score. setData replaces the list and
 * refreshes the view, while a null or empty list leaves the current shows in place. The score text
 * is built by StringUtils.buildSizedText using the large common text size.
 */
package com.youku.tv.assistant.ui.adapters.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	private int mTextSize;
	private Context mContext;
	private LayoutInflater mInflater;

	private List<ShowInfo> mData = new ArrayList<ShowInfo>();

	public RecommendAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Read once here and reused for every score that is bound.
		mTextSize = (int) mContext.getResources().getDimension(R.dimen.common_text_size_large);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ShowInfo getItem(int position) {
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view holder is kept, so every bind looks up each child view by id again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_detail_recommend, null);
		}
		// Positions that come from getCount are always in range, so this is not null during normal
		// binding.
		ShowInfo videoInfo = getItem(position);
		NetworkImageView nivPlaybill = (NetworkImageView) convertView.findViewById(R.id.item_detail_recommend_playbill);
		TextView tvEpisodeInfo = (TextView) convertView.findViewById(R.id.item_detail_recommend_episode_info);
		TextView tvName = (TextView) convertView.findViewById(R.id.item_detail_recommend_name);
		TextView tvScore = (TextView) convertView.findViewById(R.id.item_detail_recommend_score);
		TextView tvGenre = (TextView) convertView.findViewById(R.id.item_detail_recommend_genre);
		TextView tvPlayCount = (TextView) convertView.findViewById(R.id.item_detail_recommend_play_count);
		nivPlaybill.setImageUrl(videoInfo.show_thumburl);
		tvEpisodeInfo.setText(videoInfo.text_state);
		tvName.setText(videoInfo.showname);
		tvGenre.setText(StringUtils.join(videoInfo.genre, "/", 2));
		tvPlayCount.setText(videoInfo.showtotal_vv);
		tvScore.setText(StringUtils.buildSizedText(videoInfo.reputation, mTextSize));
		return convertView;
	}
	
	public void setData(List<ShowInfo> datas) {
		// Ignoring null or empty input keeps the previous recommendations on screen.
		if(null != datas && datas.size() > 0) {
			mData.clear();
			mData.addAll(datas);
			this.notifyDataSetChanged();
		}
	}
}
