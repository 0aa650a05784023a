/*
 * Lists play-history records under day headers for today, yesterday and earlier. setData counts
 * the records in each day group by last update time, marks the positions that start a group with a
 * header flag and text, then passes the list to the base adapter. initView reads those arrays for
 * each position. Header positions come from the counts alone, so the list must already be ordered
 * newest day first. Each row also shows a device icon, a playlist toggle checked against the
 * database, and progress text.
 */
package com.youku.tv.assistant.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Profile;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.PlayRecordConverter;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.PlayingAnimationManager;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.PlayRecordItem;
import com.youku.tv.assistant.ui.viewsupport.ProjectiveView;
import com.youku.tv.assistant.utils.TimeUtils;

import java.util.List;

public class PlayRecordAdapter extends AbstractAdapter<PlayRecordItem> {
	private boolean[] showHeader;
	private String[] headerText;
	/**
	 * Resolved once at class load from the application context, which must already exist by then.
	 */
	public static final String CATEGORY_DIANYING = AppContext2.getInstance().getString(R.string.common_movie);
	public static final String CATEGORY_DIANSHIJU = AppContext2.getInstance().getString(R.string.common_teleplay);
	public static final String CATEGORY_ZONGYI = AppContext2.getInstance().getString(R.string.common_variety);
	public static final String CATEGORY_DONGMAN = AppContext2.getInstance().getString(R.string.common_cartoon);

	int todayCount = 0;
	int yestoday = 0;
	int moreday = 0;

	public PlayRecordAdapter(Context context) {
		super(context);
	}

	@Override
	public void setData(List<PlayRecordItem> data) {
		// data must be non-null. The header arrays are sized to it, so every position given to
		// initView must come from this list.
		resetState();

		showHeader = new boolean[data.size()];
		headerText = new String[showHeader.length];

		for (int i = 0; i < data.size(); i++) {
			// Multiplying by 1000L makes the product a long, so it cannot overflow int.
			long lastupdateMillis = data.get(i).history.lastupdate * 1000L;
			Logger.e(TimeUtils.formatDateTime(lastupdateMillis));

			if (TimeUtils.isSameDay(lastupdateMillis)) {
				todayCount++;
			} else if (TimeUtils.isYesterday(lastupdateMillis)) {
				yestoday++;
			} else if (TimeUtils.isBeforeYesterday(lastupdateMillis)) {
				moreday++;
			} else {
				moreday++;
				Logger.e("PlayRecordedAdapter >> setData > data error");
			}

			if (i == 0) {
				showHeader[i] = true;
			}
		}

		// Counts 2, 1 and 3 give 今天 at 0, 昨天 at 2 and 更早 at 3. With no yesterday records, 更早 lands
		// at todayCount. With no earlier records, todayCount plus yestoday equals the size and no
		// third header appears.
		for (int i = 0; i < data.size(); i++) {
			if (i == 0) {
				showHeader[0] = true;
				if (todayCount != 0) {
					headerText[0] = "今天";
				} else if (yestoday != 0) {
					headerText[0] = "昨天";
				} else {
					headerText[0] = "更早";
				}
			} else if (i == todayCount && yestoday != 0) {
				showHeader[i] = true;
				headerText[i] = "昨天";
			} else if (i == todayCount + yestoday) {
				showHeader[i] = true;
				headerText[i] = "更早";
			} else {
				showHeader[i] = false;
			}
		}

		if (todayCount != 0) {

		}

		super.setData(data);
	}

	private void resetState() {
		showHeader = null;
		headerText = null;
		todayCount = 0;
		yestoday = 0;
		moreday = 0;
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_play_recorded_item;
	}

	@Override
	public void initView(int position, View convertView, PlayRecordItem data) {
		View headerArea = convertView.findViewById(R.id.layout_play_recorded_item_header_area);
		TextView headerTextView = (TextView) convertView.findViewById(R.id.layout_play_recorded_item_header_text);
		NetworkImageView poster = (NetworkImageView) convertView.findViewById(R.id.layout_play_recorded_item_body_image);
		TextView name = (TextView) convertView.findViewById(R.id.layout_play_recorded_item_body_name);
		ImageView fromIcon = (ImageView) convertView.findViewById(R.id.layout_play_recorded_item_body_from_icon);
		TextView fromTag = (TextView) convertView.findViewById(R.id.layout_play_recorded_item_body_from);
		Button addPlayList = (Button) convertView.findViewById(R.id.layout_play_recorded_item_body_add);
		ProjectiveView play = (ProjectiveView) convertView.findViewById(R.id.layout_play_recorded_item_body_play);

		poster.setDefaultImageResId(R.drawable.poster_default);
		poster.setImageUrl(data.show_thumburl, Profile.getImageLoader());
		name.setText(data.showname);
		addPlayList.setTag(data);
		play.setTag(data);
		addPlayList.setOnClickListener(playlistListener);

		PlayingAnimationManager.getInstance().bindShowInfo(play, data.toShowInfo());

		// The button look is read from the database on every bind. Both branches set text, colors
		// and background because views are recycled.
		if (PlayListManager.getInstance().existsShowInDB(data.showid)) {
			addPlayList.setText(R.string.common_already_add_playlist);
			addPlayList.setBackgroundResource(R.drawable.button_style4_playlist_rescan_setting_selector);
			addPlayList.setTextColor(AppContext2.getInstance().getResources().getColorStateList(
					R.drawable.text_style4_selector));
		} else {
			addPlayList.setText(R.string.common_add_playlist);
			addPlayList.setTextColor(AppContext2.getInstance().getResources().getColorStateList(
					R.drawable.text_style3_selector));
			addPlayList.setBackgroundResource(R.drawable.button_style3_playlist_rescan_setting_selector);
		}

		if (showHeader[position]) {
			headerArea.setVisibility(View.VISIBLE);
			headerTextView.setText(headerText[position]);
		} else {
			headerArea.setVisibility(View.GONE);
			headerTextView.setText(null);
		}

		// hwclass values 1, 2, 3, 4 and 9 pick an icon; any other value leaves the icon the view
		// already had.
		switch (data.history.hwclass) {
		case 1:
			fromIcon.setImageResource(R.drawable.icon_from_pc);
			break;
		case 2:
			fromIcon.setImageResource(R.drawable.icon_from_tv);
			break;
		case 3:
			fromIcon.setImageResource(R.drawable.icon_from_pad);
			break;
		case 4:
			fromIcon.setImageResource(R.drawable.icon_from_phone);
			break;
		case 9:
			fromIcon.setImageResource(R.drawable.icon_from_other);
			break;
		default:
			break;
		}

		// Example: po 600000 and seconds 1200 give 60000000 / 1200 = 50000, then 50000 / 1000 =
		// 50, shown as 50%. A zero po or seconds leaves 0.
		int pecent = 0;
		if (data.history.po != 0 && data.history.seconds != 0) {
			 pecent = data.history.po * 100;
				 pecent = pecent / data.history.seconds;
				if (pecent != 0)
				pecent = pecent / 1000;
		}
		
		String contentStr = AppContext2.getInstance().getString(R.string.playlistfragment_playrecord_ji);
        String num = fromTag.getResources().getString(R.string.playrecord_tag,
                data.history.stg+contentStr, String.valueOf(pecent)+"%");
		// Variety shows with nonzero stg use the qi string plus the percent. Movies with nonzero
		// po show the completed string when (po*100/1000)/seconds exceeds 97; po 1210000 with
		// seconds 1230 gives 98, but po 1200000 gives 97, so the formatted position is shown
		// instead. Everything else uses num.
		String text = CATEGORY_ZONGYI.equals(data.showcategory) && data.history.stg != 0 ? AppContext2.getInstance().getString(
				R.string.playrecord_tag, Long.valueOf(data.history.stg), 
				AppContext2.getInstance().getString(R.string.playlistfragment_playrecord_qi)+pecent+"%")
              : CATEGORY_DIANYING.equals(data.showcategory) && data.history.po != 0 ?
              ((data.history.seconds == 0 ? 0 : (data.history.po*100/1000) / data.history.seconds) > 97) ?
              AppContext2.getInstance().getString(R.string.playlistfragment_play_completed):
            	  AppContext2.getInstance().getString(R.string.playrecord_tag, TimeUtils.formatMillisDuration(data.history.po), "")
              		: num;

		fromTag.setText(text);
	}

	/**
	 * Checks the database at click time and deletes or converts and saves the show. The button
	 * text changes only when the row is bound again.
	 */
	private View.OnClickListener playlistListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PlayRecordItem mPlayInfoBean = (PlayRecordItem) v.getTag();
			boolean existsInPlayList = PlayListManager.getInstance().existsShowInDB(mPlayInfoBean.showid);

			if (existsInPlayList) {
				PlayListManager.getInstance().deletePlayInfoFromLocalDB(mPlayInfoBean.showid);
			} else {
				PlayInfoBean info = PlayRecordConverter.toPlayInfoBean(mPlayInfoBean);
				PlayListManager.getInstance().savePlayInfoToLocalDB2(info);
			}
		}
	};

	@Override
	public AdapterMarker initViewHolder(View view) {
		return null;
	}

}
