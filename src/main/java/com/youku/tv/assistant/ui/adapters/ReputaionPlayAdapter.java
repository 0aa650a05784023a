/*
 * Binds a list of shows to rows of the same item layout as the new-release list, but without the
 * header row. Each row shows a title, score, dates, play count, genre, poster, a category banner
 * and an add-to-playlist toggle. setReputationList replaces the list, writes the length of each
 * run of consecutive same-category items onto the run's first item, and notifies the view. getView
 * shows the banner only where that sum is nonzero. Every row's play-to-TV view shares one listener
 * that expands the hosting activity's panel and records the reputation source in
 * StatisManager2.playFrom. The playlist button queries and updates PlayListManager's store on each
 * bind and each click.
 */
package com.youku.tv.assistant.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baseproject.utils.Profile;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.PlayingAnimationManager;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.ReputationInfo;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.statis.FromType;
import com.youku.tv.assistant.statis.StatisManager2;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.viewsupport.ProjectiveView;
import com.youku.tv.assistant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ReputaionPlayAdapter extends BaseAdapter {
	private static final String TAG = ReputaionPlayAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	/**
	 * Null unless the constructor's context is a BaseActivity, in which case the projective
	 * listener can expand its panel.
	 */
	private BaseActivity mActivity;

	/**
	 * Starts empty so getCount and getView work before any list is set. setReputationList replaces
	 * it with the caller's list and writes category sums into those items.
	 */
	private List<ReputationInfo> reputationInfoList = new ArrayList<ReputationInfo>();
	private int intTextSize;
	/**
	 * Shared by every row; state changes are ignored, and a play click opens a closed panel before
	 * tagging the play source.
	 */
	private ProjectiveView.OnProjectiveListener mOnProjectiveListener = new ProjectiveView.OnProjectiveListener() {

		@Override
		public void onStateChanged(ProjectiveView.State state) {
		}

		@Override
		public void onPlayClick() {
			if (mActivity != null && !mActivity.isPanelExpanded()) {
				mActivity.expandPanel();
			}
			StatisManager2.playFrom = FromType.reputation;
		}

	};

	public ReputaionPlayAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
		// Large common text size in pixels, truncated to int, used by StringUtils.buildSizedText
		// for the score text.
		intTextSize = (int)AppContext2.getInstance().getResources().getDimension(R.dimen.common_text_size_large);
		if (ctx instanceof BaseActivity) {
			mActivity = (BaseActivity) ctx;
		}
	}

	/**
	 * Caches a row's child views on its tag so recycled rows skip findViewById. findViewById
	 * yields null for ids the layout lacks, which is why getView guards most fields.
	 */
	static class ReputaionPlayViewHolder {
		TextView updateText;
		TextView categoryText;
		LinearLayout categoryLayout;
		NetworkImageView playImage;
		TextView titleText;
		TextView scoreText;
		TextView updateDescText;
		TextView genreText;
		TextView publishDateText;
		TextView playTimesText;
		TextView addPlayButton;
		ProjectiveView playToTvView;
	}

	/**
	 * Copies the playlist fields of a ReputationInfo into a new PlayInfoBean, built on every bind;
	 * the playlist button saves or deletes this bean.
	 */
	private PlayInfoBean reputationInfoToPlayinfo(ReputationInfo item) {
		PlayInfoBean infoBean = new PlayInfoBean();

		infoBean.setShowid(item.getShowid());
		infoBean.setLastepisode_videoid(item.getLastepisode_videoid());
		infoBean.setFirstepisode_videoid(item.getFirstepisode_videoid());
		infoBean.setShow_thumburl(item.getShow_thumburl());
		infoBean.setShow_vthumburl(item.getShow_vthumburl());
		infoBean.setShowname(item.getShowname());
		infoBean.setShowsubtitle(item.getShowsubtitle());
		infoBean.setReleasedate(item.getReleasedate());
		infoBean.setReputation(item.getReputation());
		infoBean.setShowcategory(item.getShowcategory());
		infoBean.setText_state(item.getText_state());
		infoBean.setCompleted(item.isCompleted());
		infoBean.setPaid(item.getPaid());
		infoBean.setPk_odshow(item.getPk_odshow());
		infoBean.setShowtotal_vv(item.getShowtotal_vv());
		infoBean.setStrArea(item.getStrArea());
		infoBean.setStrGenre(item.getStrGenre());
		return infoBean;
	}

	@Override
	public int getCount() {
		// Null-checked even though setReputationList never stores null.
		return reputationInfoList != null ? reputationInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if (reputationInfoList != null && reputationInfoList.size()> position) {
			return reputationInfoList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ReputaionPlayViewHolder holder;
		final ReputationInfo info = reputationInfoList.get(position);
		final PlayInfoBean playinfo = reputationInfoToPlayinfo(info);

		// Only a fresh row is inflated and has its children looked up, with the holder stored as
		// its tag; recycled rows reuse their holder.
		if (convertView == null) {
			holder = new ReputaionPlayViewHolder();
			convertView = mInflater.inflate(R.layout.activity_newadded_item, null);
			holder.categoryLayout = (LinearLayout) convertView.findViewById(R.id.layout_category);
			holder.categoryText = (TextView) convertView.findViewById(R.id.category);
			holder.updateText = (TextView) convertView.findViewById(R.id.txtupdate);
			holder.playImage = (NetworkImageView) convertView.findViewById(R.id.playImage);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.scoreText = (TextView) convertView.findViewById(R.id.score);
			holder.updateDescText = (TextView) convertView.findViewById(R.id.update_desc);
			holder.genreText = (TextView) convertView.findViewById(R.id.genre_content);
			holder.publishDateText = (TextView) convertView.findViewById(R.id.publish_date);
			holder.playTimesText = (TextView) convertView.findViewById(R.id.play_times);
			holder.addPlayButton = (TextView) convertView.findViewById(R.id.addplay);
			holder.playToTvView = (ProjectiveView) convertView.findViewById(R.id.playToTV);
			convertView.setTag(holder);
		} else {
			holder = (ReputaionPlayViewHolder) convertView.getTag();
		}

		ShowInfo showInfo = info.toShowInfo();
		holder.playToTvView.setOnProjectiveListener(mOnProjectiveListener);
		PlayingAnimationManager.getInstance().bindShowInfo(holder.playToTvView, showInfo);

		// setReputationList puts the run length on the first item of each category run. For
		// example, A, A, B gives 2 on item 0 and 1 on item 2, and the banner shows that count.
		// Other rows hide the layout, since a recycled row may have shown it.
		if (info.getCategorySum() != 0) {
			holder.categoryLayout.setVisibility(View.VISIBLE);
			if (holder.categoryText != null) {
				// Category and score are read from the converted bean and the other fields from
				// the item; the bean holds copies of the same values.
				holder.categoryText.setText(playinfo.getShowcategory());
			}
			if (holder.updateText != null) {
				holder.updateText.setText(AppContext2.getInstance().getString(R.string.playlistfragment_category_update, info.getCategorySum()));
			}
		} else {
			holder.categoryLayout.setVisibility(View.GONE);
		}

		if (holder.titleText != null) {
			holder.titleText.setText(info.getShowname());
		}

		if (holder.scoreText != null) {
			holder.scoreText.setText(StringUtils.buildSizedText(playinfo.getReputation(), intTextSize));
		}

		if (holder.publishDateText != null) {
			holder.publishDateText.setText(info.getReleasedate());
		}

		if (holder.playTimesText != null) {
			holder.playTimesText.setText(info.getShowtotal_vv());
		}

		if (holder.updateDescText != null) {
			holder.updateDescText.setText(info.getText_state());
		}

		if (holder.genreText != null) {
			holder.genreText.setText(info.getStrGenre());
		}

		if (holder.playImage != null) {
			holder.playImage.setImageUrl(info.getShow_vthumburl(), Profile.getImageLoader());
		}

		if (holder.addPlayButton != null) {
			// Label, colors and background follow the stored state on every bind, so a recycled
			// row never shows another show's state.
			if (PlayListManager.getInstance().existsShowInDB(info.getShowid())) {
				holder.addPlayButton.setText(AppContext2.getInstance().getResources().getString(R.string.common_already_add_playlist));
				holder.addPlayButton.setTextColor(AppContext2.getInstance().getResources().getColorStateList(R.drawable.text_style4_selector));
				holder.addPlayButton.setBackgroundResource(R.drawable.button_style4_playlist_rescan_setting_selector);
			} else {
				holder.addPlayButton.setText(AppContext2.getInstance().getResources().getString(R.string.common_add_playlist));
				holder.addPlayButton.setTextColor(AppContext2.getInstance().getResources().getColorStateList(R.drawable.text_style3_selector));
				holder.addPlayButton.setBackgroundResource(R.drawable.button_style3_playlist_rescan_setting_selector);
			}

			// The click re-queries the store, then deletes or saves the bean and restyles only
			// this button, without notifying the adapter.
			holder.addPlayButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView button = (TextView) v;
					if (PlayListManager.getInstance().existsShowInDB(info.getShowid())) {
						PlayListManager.getInstance().deleteByBean(playinfo);
						button.setText(R.string.common_add_playlist);
						button.setTextColor(AppContext2.getInstance().getResources().getColorStateList(R.drawable.text_style3_selector));
						button.setBackgroundResource(R.drawable.button_style3_playlist_rescan_setting_selector);
					} else {
						PlayListManager.getInstance().savePlayInfoToLocalDB2(playinfo);
						button.setText(R.string.common_already_add_playlist);
						button.setTextColor(AppContext2.getInstance().getResources().getColorStateList(R.drawable.text_style4_selector));
						button.setBackgroundResource(R.drawable.button_style4_playlist_rescan_setting_selector);
					}
				}
			});
		}

		return convertView;

	}

	// Stores the size of each run of equal categories on the run's first item.
	public void setReputationList(List<ReputationInfo> list) {
		// A null list is ignored, keeping the current list.
		if (list != null) {
			int count = 1;// 默认为1
			int firstIndex = -1;
			String category = null;

			// The caller's list itself is kept, and its items get their category sums written in
			// place.
			this.reputationInfoList = list;
			for (int i = 0; i < reputationInfoList.size(); i++) {
				// Each item's category must be non-null, since equals is called on it; a change
				// from the previous category starts a new run.
				if (!reputationInfoList.get(i).getShowcategory().equals(category)) {

					// Closes the previous run on its first item; firstIndex is -1 only at index 0.
					if (firstIndex != -1) {
						reputationInfoList.get(firstIndex).setCategorySum(count);
					} else {
						if (i == reputationInfoList.size() - 1) {
						}
					}

					category = reputationInfoList.get(i).getShowcategory();
					count = 1;
					firstIndex = i;
				} else {
					count++;
				}

				// The last item closes the final run. For example, with A, A, B, index 2 opens run
				// B with count 1 and writes it here, after index 0 received 2 when the category
				// changed.
				if (i == reputationInfoList.size() - 1) {
					reputationInfoList.get(firstIndex).setCategorySum(count);
				}
			}
			// Notifies even for an empty list, where the loop writes nothing.
			notifyDataSetChanged();
		}
	}

}
