/*
 * Shows a list of recommended shows. Each row has a poster, a blurred background, a category icon,
 * text fields, a play control and a playlist toggle. setData loads a reversed copy into mData.
 * getView binds a recycled row to one ShowInfo and asks the shared image loader for both images
 * through that row's own ChoiceImageListener objects. The two refresh methods find a show by id
 * and schedule one delayed redraw on mHandler. mCache links getView, which marks shows whose image
 * task was sent, with the poster listener, which clears the mark once the poster arrives.
 */
package com.youku.tv.assistant.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.utils.Profile;
import com.baseproject.volley.VolleyError;
import com.baseproject.volley.toolbox.ImageLoader;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.PlayingAnimationManager;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.statis.FromType;
import com.youku.tv.assistant.statis.StatisManager2;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.viewsupport.ProjectiveView;
import com.youku.tv.assistant.utils.IntentHelper;
import com.youku.tv.assistant.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceAdapter extends BaseAdapter {
    /**
     * Holds the rows in reverse order of the list last passed to setData, so position 0 is that
     * list's last element.
     */
    private List<ShowInfo> mData = new ArrayList<ShowInfo>();
    private Context mContext;
    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    private PlayingAnimationManager mPlayingAnimationManager;
    /**
     * Keys are show ids whose image task getView has started. An entry stops the task from being
     * sent again on every rebind, and it is removed when a poster bitmap for that id arrives.
     */
    private HashMap<String, String> mCache = new HashMap<String, String>();

    public ChoiceAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mPlayingAnimationManager = PlayingAnimationManager.getInstance();

        // Any other context leaves mActivity null, and onPlayClick then skips expanding the panel.
        if (mContext instanceof BaseActivity) {
            mActivity = (BaseActivity) mContext;
        }
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Toggles the tagged show in the playlist database: a show flagged as in the playlist is
     * deleted by id, and any other show is converted and saved. isInPlayList is not changed here,
     * so the button text stays the same until refreshPlayListState sets the flag and the delayed
     * redraw runs.
     */
    private View.OnClickListener mPlaylistClickListneer = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ShowInfo mShowInfo = (ShowInfo) v.getTag();

            if (mShowInfo.isInPlayList) {
                PlayListManager.getInstance().deletePlayInfoFromLocalDB(mShowInfo.showid);
            } else {
                PlayInfoBean mPlayInfoBean = mShowInfo.toPlayInfo();
                PlayListManager.getInstance().savePlayInfoToLocalDB2(mPlayInfoBean);
            }
        }
    };

    private Handler mHandler = new Handler();
    private Runnable mRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ShowInfo getItem(int position) {
        return (position >= 0 && position < mData.size()) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private View.OnClickListener mPlaybillClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ShowInfo mShowInfo = (ShowInfo) v.getTag();
            IntentHelper.openDetail(mContext, mShowInfo.showid, mShowInfo.showname);
        }
    };

    /**
     * onPlayClick only expands the activity panel when it is collapsed and records the play source
     * for statistics; state changes are ignored.
     */
    private ProjectiveView.OnProjectiveListener mOnProjectiveListener = new ProjectiveView.OnProjectiveListener() {

        @Override
        public void onStateChanged(ProjectiveView.State newState) {

        }

        @Override
        public void onPlayClick() {
            if (mActivity != null && !mActivity.isPanelExpanded()) {
                mActivity.expandPanel();
            }

            StatisManager2.playFrom = FromType.filmLibRecommend;
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChoiceImageListener mPlaybillImageListener;
        final ChoiceImageListener mBlueBgImageListener;

        // Each row view keeps its own pair of image listeners in keyed tags, so a recycled row
        // reuses the same listener objects and only points them at its image views below.
        if (convertView == null) {
            mPlaybillImageListener = new ChoiceImageListener(false);
            mBlueBgImageListener = new ChoiceImageListener(true);

            convertView = mInflater.inflate(R.layout.item_choice, null);
            convertView.setTag(R.id.item_choice_playbill, mPlaybillImageListener);
            convertView.setTag(R.id.item_choice_blue_bg, mBlueBgImageListener);
        } else {
            mPlaybillImageListener = (ChoiceImageListener) convertView.getTag(R.id.item_choice_playbill);
            mBlueBgImageListener = (ChoiceImageListener) convertView.getTag(R.id.item_choice_blue_bg);
        }

        ShowInfo mShowInfo = getItem(position);
        ImageView mPlaybill = (ImageView) convertView.findViewById(R.id.item_choice_playbill);
        ImageView mBlueBg = (ImageView) convertView.findViewById(R.id.item_choice_blue_bg);
        ImageView mCategory = (ImageView) convertView.findViewById(R.id.item_choice_category_icon);
        TextView mPlaybillClick = (TextView) convertView.findViewById(R.id.item_choice_playbill_click);
        TextView mName = (TextView) convertView.findViewById(R.id.item_choice_name);
        TextView mReputation = (TextView) convertView.findViewById(R.id.item_choice_score);
        TextView mArea = (TextView) convertView.findViewById(R.id.item_choice_area);
        TextView mGenre = (TextView) convertView.findViewById(R.id.item_choice_genre);
        TextView mCount = (TextView) convertView.findViewById(R.id.item_choice_play_content);
        TextView mContentCount = (TextView) convertView.findViewById(R.id.item_choice_episode_info);
        TextView mPlaylist = (TextView) convertView.findViewById(R.id.item_choice_operation_playlist);
        ProjectiveView mOperationPlay = (ProjectiveView) convertView.findViewById(R.id.item_choice_operation_play);

        mCategory.setImageResource(getCategoryIconResId(mShowInfo.showcategory));
        mName.setText(mShowInfo.showname);
        mReputation.setText(mShowInfo.reputation);
        mArea.setText(StringUtils.join(mShowInfo.area, "", 1));
        mGenre.setText(StringUtils.join(mShowInfo.genre, "/", 3));
        mCount.setText(mShowInfo.showtotal_vv);
        mContentCount.setText(mShowInfo.text_state);
        mOperationPlay.setOnProjectiveListener(mOnProjectiveListener);
        mPlayingAnimationManager.bindShowInfo(mOperationPlay, mShowInfo);
        mPlaybillClick.setTag(mShowInfo);
        mPlaybillClick.setOnClickListener(mPlaybillClickListener);

        mPlaybill.setTag(mShowInfo.showid); // 防止列表滚动导致的图片显示错乱

        // The listener compares the view's tag with the request key, so the tag must be set before
        // get is called. The show id itself is the request key: for id "abc" the poster key is
        // "abc" and the background key is "abcui_blur_bg".
        mPlaybillImageListener.setImageView(mPlaybill);
        Profile.getImageLoader().get(mShowInfo.showid, mPlaybillImageListener);

        mBlueBg.setTag(mShowInfo.showid + "ui_blur_bg");

        mBlueBgImageListener.setImageView(mBlueBg);
        Profile.getImageLoader().get(mShowInfo.showid + "ui_blur_bg",
                mBlueBgImageListener);

        // 无图时下载大图
        if (!Profile.getImageLoader().isContainValueInCache(mShowInfo.showid)
                && !mCache.containsKey(mShowInfo.showid)) {
            // The mark is set before the task is sent, so rebinding the row while the task is
            // pending does not send it again.
            mCache.put(mShowInfo.showid, mShowInfo.showid + "ui_blur_bg");
            VirtualControllerManager.getInstance().executeRequestCircleImageDataTask(
                    mShowInfo.toPlayInfo(), 90, 0, 0, true, true);
        }

        // Both branches set the text, because the row may be recycled from a show in the other
        // state.
        if (mShowInfo.isInPlayList) {
            mPlaylist.setText(R.string.common_already_add_playlist);
        } else {
            mPlaylist.setText(R.string.common_add_playlist);
        }

        mPlaylist.setTag(mShowInfo);
        mPlaylist.setOnClickListener(mPlaylistClickListneer);

        return convertView;
    }

    private int getCategoryIconResId(String category) {
        int iconRes = R.drawable.icon_category_teleplay;

        // Category must equal the localized resource text exactly. A null or unmatched category
        // keeps the teleplay icon.
        if (mContext.getString(R.string.common_movie).equals(category)) {
            iconRes = R.drawable.icon_category_movie;
        } else if (mContext.getString(R.string.common_documentary).equals(category)) {
            iconRes = R.drawable.icon_category_documentary;
        } else if (mContext.getString(R.string.common_cartoon).equals(category)) {
            iconRes = R.drawable.icon_category_cartoon;
        } else if (mContext.getString(R.string.common_teleplay).equals(category)) {
            iconRes = R.drawable.icon_category_teleplay;
        } else if (mContext.getString(R.string.common_variety).equals(category)) {
            iconRes = R.drawable.icon_category_variety;
        }

        return iconRes;
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    public void setData(List<ShowInfo> data) {
        if (data != null) {
            mData.clear();

            // Copies backwards: input [A, B, C] gives rows C, B, A. Later adds or removals on the
            // caller's list do not change the rows.
            for (int i = data.size() - 1; i >= 0; i--) {
                mData.add(data.get(i));
            }

            notifyDataSetChanged();
        }
    }

    /**
     * A linear scan that returns the first row with an equal id, or null if none matches. showId
     * must be non-null, which both refresh methods ensure with their isEmpty check.
     */
    private ShowInfo findShowInfoByShowId(String showId) {
        for (int i = 0; i < mData.size(); i++) {
            if (showId.equals(mData.get(i).showid)) {
                return mData.get(i);
            }
        }

        return null;
    }

    /**
     * 更新节目的播放列表状态并延迟刷新列表
     */
    public void refreshPlayListState(String showId, boolean isInPlayList) {
        if (TextUtils.isEmpty(showId)) {
            return;
        }

        ShowInfo mShowInfo = findShowInfoByShowId(showId);

        if (mShowInfo != null) {
            mShowInfo.isInPlayList = isInPlayList;
            // Removing the pending runnable before posting merges bursts into one redraw: calls at
            // 0, 100 and 200 ms give a single notifyDataSetChanged at about 700 ms.
            mHandler.removeCallbacks(mRefreshRunnable);
            mHandler.postDelayed(mRefreshRunnable, 500);
        }
    }

    /**
     * 节目在列表中时延迟刷新列表
     */
    public void refreshPlaybill(String showId) {
        if (TextUtils.isEmpty(showId)) {
            return;
        }

        ShowInfo mShowInfo = findShowInfoByShowId(showId);

        // Only shows present in the list trigger the shared delayed redraw, which rebinds the
        // visible rows and requests their images again.
        if (mShowInfo != null) {
            mHandler.removeCallbacks(mRefreshRunnable);
            mHandler.postDelayed(mRefreshRunnable, 500);
        }
    }

    /**
     * Receives loader results for one image view. When a matching response has no bitmap,
     * blurDefault picks the fallback: the default blurred drawable for the background, or an empty
     * bitmap for the poster.
     */
    private class ChoiceImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;
        private boolean blurDefault;

        ChoiceImageListener(boolean blurDefault) {
            this.blurDefault = blurDefault;
        }

        void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // setImageView must have been called before the first response, and the tag must be a
            // String, as getView sets it.
            String currentShowId = (String) imageView.getTag();

            // A bitmap whose key equals the view's current tag is shown. A key left over from the
            // show the row held before recycling is dropped. A matching key with no bitmap shows
            // the fallback. Only poster keys are bare show ids, so only poster responses clear
            // mCache.
            if (response.getBitmap() != null && currentShowId.equals(response.getRequestUrl())) {
                if (mCache.containsKey(response.getRequestUrl())) {
                    mCache.remove(response.getRequestUrl());
                }

                imageView.setImageBitmap(response.getBitmap());
            } else if (!currentShowId.equals(response.getRequestUrl())) {
                // A response for another show leaves the current image as it is.
                return;
            } else if (blurDefault) {
                imageView.setImageResource(R.drawable.background_choice_default_bulr);
            } else {
                imageView.setImageBitmap(null);
            }
        }
    }
}
