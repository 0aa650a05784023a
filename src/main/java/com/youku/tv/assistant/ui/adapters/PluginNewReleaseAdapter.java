/*
 * Binds a list of newly released shows to rows of one item layout. Each row shows a title, score,
 * dates, play count, genre, poster, an optional header, a category banner and an add-to-playlist
 * toggle. setPlugInfoList stores the list and calls refreshList, which writes the length of each
 * run of consecutive same-category items onto the run's first item. getView then shows the
 * category banner only on items whose stored sum is nonzero. Every row's play-to-TV view shares
 * one listener that expands the hosting activity's panel and records the new-release source in
 * StatisManager2.playFrom. The playlist button queries and updates PlayListManager's store on each
 * bind and each click.
 */
package com.youku.tv.assistant.ui.adapters;

import android.annotation.SuppressLint;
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
import com.youku.tv.assistant.models.PluginNewRelease;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.statis.FromType;
import com.youku.tv.assistant.statis.StatisManager2;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.viewsupport.ProjectiveView;
import com.youku.tv.assistant.utils.StringUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class PluginNewReleaseAdapter extends BaseAdapter {

	/**
	 * Null unless the constructor's context is a BaseActivity; the projective listener checks it
	 * before expanding the panel.
	 */
	private BaseActivity mActivity;

	/**
	 * Set only through setPlugInfoList and never replaced with null. getCount returns 0 while it
	 * is null, so no rows are requested until a list is set. refreshList writes category sums into
	 * the items of this same list.
	 */
	private List<PluginNewRelease> mPlayinfolist;
	private LayoutInflater mInflater;
	private PlayingAnimationManager mPlayingAnimationManager;
	/**
	 * Large common text size in pixels, truncated to int, passed to StringUtils.buildSizedText
	 * when rendering the score.
	 */
	private int intTextSize;
	/**
	 * Shared by every row's ProjectiveView; state changes are ignored.
	 */
	private ProjectiveView.OnProjectiveListener mOnProjectiveListener = new ProjectiveView.OnProjectiveListener() {

		@Override
		public void onStateChanged(ProjectiveView.State state) {
		}

		@Override
		public void onPlayClick() {
			// Opens the activity's panel only if it is closed, then tags the play as coming from
			// the new-release list.
			if (mActivity != null && !mActivity.isPanelExpanded()) {
				mActivity.expandPanel();
			}
			StatisManager2.playFrom = FromType.newRelease;
		}

	};

	public PluginNewReleaseAdapter(Context ctx) {

		// The inflater comes from the application context rather than ctx, so ctx is used only to
		// find the hosting activity.
		mInflater = LayoutInflater.from(AppContext2.getInstance());
		mPlayingAnimationManager = PlayingAnimationManager.getInstance();
		intTextSize = (int)AppContext2.getInstance().getResources().getDimension(R.dimen.common_text_size_large);
		
		if (ctx instanceof BaseActivity) {
			mActivity = (BaseActivity) ctx;
		}
	}

	/**
	 * Caches a row's child views on the row's tag so recycled rows skip findViewById. findViewById
	 * returns null for ids the layout lacks, which is why getView guards most of these fields.
	 */
	static class PluginNewReleaseViewHolder {
		LinearLayout headerArea;
		TextView headerText;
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
	 * Copies the playlist-relevant fields of a release into a fresh PlayInfoBean. getView builds
	 * one on every bind, and the playlist button saves or deletes that bean.
	 */
	private PlayInfoBean newReleaseToPlayinfo(PluginNewRelease item) {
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
		// Returns 0 for both a null and an empty list.
		if (mPlayinfolist != null && mPlayinfolist.size() > 0) {
			return mPlayinfolist.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Every position yields null here, and getItemId yields 0, so item lookups through the
		// adapter carry no data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PluginNewReleaseViewHolder holder;
		final PluginNewRelease info = mPlayinfolist.get(position);
		final PlayInfoBean playinfo = newReleaseToPlayinfo(info);
		// A null convertView means a fresh row: inflate the layout, look up each child once and
		// store the holder as the row's tag. Otherwise the recycled row's holder is reused.
		if (convertView == null) {
			holder = new PluginNewReleaseViewHolder();
			convertView = mInflater.inflate(R.layout.activity_newadded_item,
					null);
			holder.headerArea = (LinearLayout) convertView.findViewById(R.id.layout_update_recorded_header_area);
			holder.headerText = (TextView) convertView.findViewById(R.id.layout_update_recorded_header_text);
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
			holder = (PluginNewReleaseViewHolder) convertView.getTag();
		}

		holder.addPlayButton.setTag(playinfo);

		// Rows are recycled, so the header is explicitly hidden or shown on every bind; a null or
		// empty pre-title hides it.
		if (info.getPreTitle() == null || "".equals(info.getPreTitle())) {
			holder.headerArea.setVisibility(View.GONE);
		} else {
			holder.headerArea.setVisibility(View.VISIBLE);
			holder.headerText.setText(info.getPreTitle());
		}
		
		ShowInfo showInfo = info.toShowInfo();
		holder.playToTvView.setOnProjectiveListener(mOnProjectiveListener);
		mPlayingAnimationManager.bindShowInfo(holder.playToTvView, showInfo);

		// refreshList sets this sum on the first item of each category run. For example, A, A, B
		// gives 2 on item 0 and 1 on item 2, and the banner shows the category with that count.
		// The else branch hides the layout a recycled row may have shown.
		if (info.getCategorySum() != 0) {
			holder.categoryLayout.setVisibility(View.VISIBLE);
			if (holder.categoryText != null) {
				holder.categoryText.setText(info.getShowcategory());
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
			holder.scoreText.setText(StringUtils.buildSizedText(info.getReputation(), intTextSize));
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

			// Label, text colors and background follow the stored state on every bind, so a
			// recycled row never keeps another show's state.
			if (PlayListManager.getInstance().existsShowInDB(playinfo.getShowid())) {
				holder.addPlayButton.setText(AppContext2.getInstance().getResources().getString(R.string.common_already_add_playlist));
				holder.addPlayButton.setTextColor(AppContext2.getInstance().getResources().getColorStateList(R.drawable.text_style4_selector));
				holder.addPlayButton.setBackgroundResource(R.drawable.button_style4_playlist_rescan_setting_selector);
			} else {
				holder.addPlayButton.setText(AppContext2.getInstance().getResources().getString(R.string.common_add_playlist));
				holder.addPlayButton.setTextColor(AppContext2.getInstance().getResources().getColorStateList(R.drawable.text_style3_selector));
				holder.addPlayButton.setBackgroundResource(R.drawable.button_style3_playlist_rescan_setting_selector);
			}

			// The click re-queries the store instead of trusting the bound label. It then deletes
			// or saves the bean and restyles only this button, without notifying the adapter.
			holder.addPlayButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView button = (TextView) v;
					if (PlayListManager.getInstance().existsShowInDB(playinfo.getShowid())) {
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
	public void refreshList() {
		// A null list is ignored without notifying.
		if (mPlayinfolist != null) {
			int count = 1;// 默认为1
			int firstIndex = -1;
			String category = null;
			for (int i = 0; i < mPlayinfolist.size(); i++) {
				// Each item's category must be non-null, since equals is called on it. A category
				// that differs from the previous item's starts a new run.
				if(!mPlayinfolist.get(i).getShowcategory().equals(category)) {
					
					// Closes the previous run by writing its count on its first item; firstIndex
					// is -1 only at index 0.
					if(firstIndex != -1) {
						mPlayinfolist.get(firstIndex).setCategorySum(count);
					} else {
						if(i == mPlayinfolist.size() - 1) {
						}
					}
					
					category = mPlayinfolist.get(i).getShowcategory();
					count = 1;
					firstIndex = i;
				} else {
					count++;
				}
				
				// The last item ends the final run, which a later category change would otherwise
				// have closed. For example, with A, A, B, index 2 opens run B with count 1 and
				// writes it here, after index 0 received 2 when the category changed.
				if(i == mPlayinfolist.size() - 1) {
					mPlayinfolist.get(firstIndex).setCategorySum(count);
				}
			}
			// Notifies even for an empty list, where no sums are written.
			notifyDataSetChanged();
		}
	}

	/**
	 * A null list is ignored, leaving the previous list in place.
	 */
	public void setPlugInfoList(List<PluginNewRelease> list) {
		if (list != null) {
			this.mPlayinfolist = list;
			refreshList();
		}
	}

}
