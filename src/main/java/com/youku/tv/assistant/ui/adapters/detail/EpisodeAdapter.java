/*
 * Base adapter for episode lists that are laid out in rows. setData stores the episodes and works
 * out the row count from the subclass's getColumn, and each subclass builds a row in
 * getConvertView. getCount reports rows while getItem indexes episodes, so the position given to
 * getView is a row index. The shared mItemClickListener starts playback of the tapped episode and
 * records the play source for statistics. It then either closes the episode layout or expands the
 * activity's panel, depending on fromPage.
 */
package com.youku.tv.assistant.ui.adapters.detail;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.models.VideoInfo;
import com.youku.tv.assistant.statis.FromType;
import com.youku.tv.assistant.statis.StatisManager2;
import com.youku.tv.assistant.ui.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class EpisodeAdapter extends BaseAdapter {

	/**
	 * Decides which panel action mItemClickListener takes after a play click.
	 */
	public enum PageSource {
		VIRTUAL_CONTROLLER_PAGE,
		OTHER
	}
	
	protected ShowInfo mShowInfo;
	protected Context mContext;
	protected LayoutInflater mInflater;

	private BaseActivity mActivity;
	protected VirtualControllerManager mVirtualControllerManager;

	protected List<VideoInfo> mData = new ArrayList<VideoInfo>();
	/**
	 * Counts rows, not episodes, and stays zero until setData receives a non-empty list.
	 */
	private int mRows;
	
	protected PageSource fromPage = PageSource.OTHER; // default page is other pages;
	
	public EpisodeAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mVirtualControllerManager = VirtualControllerManager.getInstance();
		// For a context that is not a BaseActivity, mActivity stays null and the click listener
		// skips all panel handling.
		if ((mContext instanceof BaseActivity)) {
			mActivity = (BaseActivity) mContext;
		}
	}

	protected abstract int getColumn();

	protected abstract View getConvertView(View convertView, int row);

	@Override
	public int getCount() {
		return mRows;
	}

	@Override
	public VideoInfo getItem(int position) {
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because getCount returns mRows, this position is a row index, not an episode index.
		return getConvertView(convertView, position);
	}
	
	public void refreshPlayState(String videoid, String action) {
		// Only these three action strings mark an episode as played, and any other action is
		// ignored.
		if ("ui_push_start".equals(action) || "ui_dlna_start_play".equals(action) || "ui_dlna_stop_play".equals(action)) {
			int count = mData.size();
			for (int i = 0; i < count; i++) {
				VideoInfo videoInfo = getItem(i);
				// Only the first episode with a matching id is marked, followed by a single
				// refresh.
				if (videoInfo.videoid.equals(videoid)) {
					videoInfo.isPlayed = true;
					this.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	public void setData(List<VideoInfo> datas) {
		// A null or empty list is ignored and the old episodes and row count remain.
		if (datas != null && datas.size() > 0) {
			int column = getColumn();
			mData.clear();
			mData.addAll(datas);
			// Ceiling division: 23 episodes in 5 columns gives (23 + 4) / 5 = 5 rows, the last row
			// holding 3.
			mRows = mData.size() == 0 ? 0 : (mData.size() + column - 1) / column;
			notifyDataSetChanged();
		}
	}
	
	public void setFromPage(PageSource page) {
		this.fromPage = page;
		Log.e("qqcc", "set  from Page : " + fromPage + "   obj  :  " + toString());
	}
	
	public void setShowInfo(ShowInfo showInfo) {
		mShowInfo = showInfo;
	}

	protected View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The subclass stores each episode's VideoInfo in the view tag while binding, and this
			// tag says which episode to play.
			VideoInfo videoInfo = (VideoInfo) v.getTag();
			if (videoInfo != null && mShowInfo != null) {
				PlayListManager.getInstance().play2(mShowInfo.toPlayInfo(), videoInfo.videoid);
				// playFrom is set to other only around this report and is set back to selection
				// once the panel handling is done.
				StatisManager2.playFrom = FromType.other;
				StatisManager2.getInstance().reportClickVV(FromType.ButtonTvPlay);
				Log.e("qqcc", "onClick  from Page : " + fromPage + "  obj   :  " + toString());
				
				// On the controller page an expanded panel causes the episode layout to close. On
				// any other page a collapsed panel is expanded.
				if (PageSource.VIRTUAL_CONTROLLER_PAGE == fromPage) {
					if (mActivity != null && mActivity.isPanelExpanded()) {
						VirtualControllerManager.getInstance().notifyUpdateCloseEpisodeLayout();
					}
				} else {
					if (mActivity != null && !mActivity.isPanelExpanded()) {
						mActivity.expandPanel();
					}
				}
				
				StatisManager2.playFrom = FromType.selection;
			}
		}
	};

}
