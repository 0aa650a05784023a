/*
 * Shows episodes as a grid of square number cells, mColumn per row, with each row an
 * item_detail_episode_multi LinearLayout filled with TextViews. The constructor derives the cell
 * size from the screen width and the margin and spacing resources. Each bind colours a cell by
 * whether the episode was played and whether it is the video the virtual controller is currently
 * playing or paused on. A transparent variant is used when isFromContorllerPage is set. A tap
 * finishes a SelectEpisodeActivity host, then passes the click to the base listener 500 ms later.
 */
package com.youku.tv.assistant.ui.adapters.detail;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.models.VideoInfo;
import com.youku.tv.assistant.ui.activitys.virtualplayer.SelectEpisodeActivity;
import com.youku.tv.assistant.utils.DimenUtils;

public class MultiEpisodeAdapter extends EpisodeAdapter {

	private int mColumn;
	private int mSpacing;
	private int mWidth;

	private int mSelectedColor;
	private int mNormalColor;
	
	/**
	 * Set only through the two-argument constructor. It switches cells to a transparent background
	 * and to the controller-page text colours.
	 */
	private boolean isFromContorllerPage;

	public MultiEpisodeAdapter(Context context) {
		super(context);
		Resources res = context.getResources();
		DimenUtils.ScreenSize screenSize = DimenUtils.getScreenSize(context);
		int magin = res.getDimensionPixelSize(R.dimen.detail_episode_multi_margin);
		mSpacing = res.getDimensionPixelSize(R.dimen.detail_episode_multi_spacing);
		mColumn = res.getInteger(R.integer.episode_columm_number);
		// Screen width minus both margins and the gaps between columns, divided by mColumn. For
		// example 1080 wide, margin 30, spacing 10 and 5 columns gives (1080 - 60 - 40) / 5 = 196.
		mWidth = (screenSize.getWidth() - magin * 2 - (mColumn - 1) * mSpacing) / mColumn;

		mNormalColor = res.getColor(R.color.device_manager_dlna_name);
		mSelectedColor = res.getColor(R.color.white);
	}
	
	public MultiEpisodeAdapter(Context context, boolean isFromContorllerPage) {
		this(context);
		this.isFromContorllerPage = isFromContorllerPage;
	}

	@Override
	protected int getColumn() {
		return mColumn;
	}

	@Override
	public VideoInfo getItem(int position) {
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	protected View getConvertView(View convertView, int row) {
		// Cells are added only when a row is first inflated. A recycled row already holds mColumn
		// TextViews, and settingItem relies on that.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_detail_episode_multi, null);
			if (isFromContorllerPage) {
				convertView.setBackgroundResource(R.color.asst_common_transparent);
			}
			addTextView((LinearLayout) convertView, row);
		}
		settingItem((LinearLayout) convertView, row);
		return convertView;
	}

	private void addTextView(LinearLayout parent, int row) {
		for (int i = 0; i < mColumn; i++) {
			TextView textView = new TextView(mContext);
			textView.setGravity(Gravity.CENTER);
			textView.setOnClickListener(onItemclickListener);
			// Square cells, mWidth on each side.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(mWidth, mWidth);
			// Only the cells after the first get a left margin, giving mColumn - 1 gaps to match
			// the width formula.
			if (i != 0) {
				ll.setMargins(mSpacing, 0, 0, 0);
			}
			parent.addView(textView, ll);
		}
	}

	private void settingItem(LinearLayout parent, int row) {
		// Index of this row's first episode: row 2 with 5 columns starts at episode 10.
		int position = row * mColumn;
		for (int i = 0; i < mColumn; i++) {
			VideoInfo videoInfo = getItem(position + i);
			TextView textView = (TextView) parent.getChildAt(i);
			// Cells past the last episode in the final row are hidden but keep their space, so the
			// row stays aligned.
			if (videoInfo == null) {
				textView.setVisibility(View.INVISIBLE);
			} else {
				textView.setText(videoInfo.show_videostage);
				textView.setVisibility(View.VISIBLE);
				// The base click listener reads this tag to find the episode to play.
				textView.setTag(videoInfo);
				if (videoInfo.isPlayed) {
					// A played episode that is the controller's current video is highlighted while
					// playing or paused. Otherwise it is drawn like any other played episode.
					if (videoInfo.videoid.equals(mVirtualControllerManager.getPlayInfo().videoId)) {
						if (mVirtualControllerManager.isPlaying() || mVirtualControllerManager.isPause()) {
							textView.setTextColor(mSelectedColor);
							textView.setBackgroundResource(R.drawable.background_episode_playing);
						} else {
							textView.setTextColor(mNormalColor);
							textView.setBackgroundResource(R.drawable.background_episode_played);
							if (isFromContorllerPage) {
								textView.setTextColor(mContext.getResources().getColor(R.color.detail_text_grey));
								textView.setBackgroundResource(R.color.asst_common_transparent);
							}
						}
					} else {
						textView.setTextColor(mNormalColor);
						textView.setBackgroundResource(R.drawable.background_episode_played);
						if (isFromContorllerPage) {
							textView.setTextColor(mContext.getResources().getColor(R.color.detail_text_grey));
							textView.setBackgroundResource(R.color.asst_common_transparent);
						}
					}
				} else {
					textView.setTextColor(mNormalColor);
					textView.setBackgroundResource(R.drawable.background_episode_not_playing);
					if (isFromContorllerPage) {
						textView.setTextColor(mContext.getResources().getColor(R.color.asst_common_white));
						textView.setBackgroundResource(R.color.asst_common_transparent);
					}
				}
			}
		}
	}

	private View.OnClickListener onItemclickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// The host screen is finished first, and the base click runs afterwards on the main
			// handler.
			if (mContext instanceof SelectEpisodeActivity) {
				((SelectEpisodeActivity) mContext).finish();
			}
			AppContext2.getInstance().mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mItemClickListener.onClick(v);
				}
			} ,500L);
		}
	};
}
