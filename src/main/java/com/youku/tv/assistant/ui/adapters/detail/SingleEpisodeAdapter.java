/*
 * Shows one episode per row with its poster, title, play count and formatted duration. Because
 * getColumn is 1, a row index equals an episode index. The row and its playing indicator take
 * their playing-state visuals from the shared PlayingAnimationManager, which is switched to a
 * white theme when the adapter serves the controller page. A tap finishes a SelectEpisodeActivity
 * host and passes the click to the base listener after 500 ms.
 */
package com.youku.tv.assistant.ui.adapters.detail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.PlayingAnimationManager;
import com.youku.tv.assistant.models.VideoInfo;
import com.youku.tv.assistant.ui.activitys.virtualplayer.SelectEpisodeActivity;
import com.youku.tv.assistant.utils.TimeUtils;

public class SingleEpisodeAdapter extends EpisodeAdapter {
	
	private boolean isFromControllerPage = false;
	private PlayingAnimationManager mPlayingAnimationManager;
	
	public SingleEpisodeAdapter(Context context) {
		super(context);
		mPlayingAnimationManager = PlayingAnimationManager.getInstance();
	}

	public SingleEpisodeAdapter(Context context, boolean isFromControllerPage) {
		this(context);
		this.isFromControllerPage = isFromControllerPage;
	}
	
	@Override
	protected int getColumn() {
		// With one column, setData's row count equals the episode count.
		return 1;
	}

	@Override
	protected View getConvertView(View convertView, int row) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_detail_episode_single, null);
			// The listener is attached once at inflation, and the tag set on each bind tells it
			// which episode was tapped.
			convertView.setOnClickListener(onItemclickListener);
		}

		NetworkImageView nivPlaybill = (NetworkImageView) convertView.findViewById(R.id.item_detail_episode_single_playbill);
		ImageView ivPlaying = (ImageView) convertView.findViewById(R.id.item_detail_episode_single_playing);
		TextView tvDuration = (TextView) convertView.findViewById(R.id.item_detail_episode_single_duration);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.item_detail_episode_single_name);
		TextView tvPlayCount = (TextView) convertView.findViewById(R.id.item_detail_episode_single_play_count);
		// With one column, row is also the episode's index into mData.
		VideoInfo videoInfo = getItem(row);
		nivPlaybill.setImageUrl(videoInfo.thumburl);
		tvTitle.setText(videoInfo.title);
		tvPlayCount.setText(videoInfo.total_vv);
		tvDuration.setText(TimeUtils.formatDuration((int) videoInfo.seconds));
		convertView.setTag(videoInfo);
		if (isFromControllerPage) {
			// The white theme is set on the shared manager instance, not per row, and nothing in
			// this adapter turns it off again.
			mPlayingAnimationManager.setWhiteTheme(true);
			tvTitle.setTextColor(mContext.getResources().getColor(R.color.asst_common_white));
		}
		// The row and its playing icon are both given this episode's playing state, keyed by its
		// videoid.
		mPlayingAnimationManager.applyPlayingState(convertView, videoInfo.videoid);
		mPlayingAnimationManager.applyPlayingState(ivPlaying, videoInfo.videoid);
		return convertView;
	}
	
	private View.OnClickListener onItemclickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (mContext instanceof SelectEpisodeActivity) {
				((SelectEpisodeActivity) mContext).finish();
			}
			// The base click runs 500 ms after the finish call, posted on the application's main
			// handler.
			AppContext2.getInstance().mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mItemClickListener.onClick(v);
				}
			} ,500L);
		}
	};
}
