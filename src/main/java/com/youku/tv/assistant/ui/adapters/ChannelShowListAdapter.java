/*
 * Lays out channel shows as a two-column grid inside a list widget. Each list row is one inflated
 * container holding a left cell and a right cell, and row n shows data items 2n and 2n+1. Cell
 * width, poster height and button width are computed once from the screen width in the
 * constructor. setData replaces the items and the row count without redrawing, so a caller must
 * follow it with notifyDataSetChanged; clear and refreshPlayListState redraw on their own. Shared
 * click listeners read the ShowInfo stored as each button's tag.
 */
package com.youku.tv.assistant.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baseproject.utils.Profile;
import com.baseproject.volley.toolbox.ImageLoader;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.PlayingAnimationManager;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.statis.FromType;
import com.youku.tv.assistant.statis.StatisManager2;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.viewsupport.ProjectiveView;
import com.youku.tv.assistant.utils.DimenUtils;
import com.youku.tv.assistant.utils.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class ChannelShowListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Filled by setData. mRows must be recomputed whenever this list changes.
     */
    private List<ShowInfo> mData = new ArrayList<ShowInfo>();
    private ImageLoader mImageLoader;
    private PlayingAnimationManager mPlayingAnimationManager;
    /**
     * Adds the tagged show to the local play list or removes it, depending on its current flag. It
     * does not change isInPlayList, so the label only updates once refreshPlayListState sets the
     * flag.
     */
    private View.OnClickListener mPlayListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShowInfo bill = (ShowInfo) view.getTag();
            if (bill.isInPlayList) {
                PlayListManager.getInstance().deleteByBean(bill.toPlayInfo());
            } else {
                PlayListManager.getInstance().savePlayInfoToLocalDB2(bill.toPlayInfo());
            }
        }
    };

    /**
     * Opens the detail screen for the tagged show, using its id and name.
     */
    private View.OnClickListener mPlaybillClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShowInfo bill = (ShowInfo) view.getTag();
            IntentHelper.openDetail(mContext, bill.showid, bill.showname);
        }
    };
    private int mWidth;
    private int mHeight;
    private int mButtonWidth;
    private BaseActivity mActivity;
    /**
     * Starting a projection expands the activity's panel if it is collapsed and records the
     * channel film library as the play source for statistics. State changes are ignored.
     */
    private ProjectiveView.OnProjectiveListener mOnProjectiveListener = new ProjectiveView.OnProjectiveListener() {
        @Override
        public void onPlayClick() {
            if (mActivity != null && !mActivity.isPanelExpanded()) {
                mActivity.expandPanel();
            }
            StatisManager2.playFrom = FromType.filmLibChannel;
        }

        @Override
        public void onStateChanged(ProjectiveView.State state) {

        }
    };

    /**
     * Number of two-cell rows; getCount reports this rather than the item count.
     */
    private int mRows;

    /**
     * Cells per row. MARGIN is the left margin of the left cell and INTERVAL is the gap before the
     * right cell, both in dp.
     */
    private static final int COLUMN = 2;
    private static final int MARGIN = 15;
    private static final int INTERVAL = 10;

    public ChannelShowListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = Profile.getImageLoader();
        mPlayingAnimationManager = PlayingAnimationManager.getInstance();
        // Two cells share the screen width minus 40dp of margins. For a 1080px screen where 40dp
        // is 120px, each cell is (1080 - 120) / 2 = 480px wide, the poster is 480 * 9 / 16 = 270px
        // high, and each action button is 240px, half a cell.
        mWidth = (DimenUtils.getScreenSize(mContext).getWidth() - DimenUtils.dip2px(mContext, 40)) / 2;
        mHeight = (int) (mWidth * 1.0 / 16 * 9);
        mButtonWidth = mWidth / 2;
        // Only an activity of this type can have its panel expanded; with any other context the
        // projection listener skips that step.
        if (mContext instanceof BaseActivity) {
            mActivity = (BaseActivity) mContext;
        }
    }

    /**
     * A null item hides the cell but keeps its space, so the last row of an odd-sized list shows
     * only a left cell.
     */
    private void settingUI(View v, ShowInfo bill, boolean needSetParams) {
        if (bill == null) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
            final NetworkImageView image = (NetworkImageView) v.findViewById(R.id.layout_channel_show_list_info_playbill);
            TextView clickView = (TextView) v.findViewById(R.id.layout_channel_show_list_info_playbill_click);
            final TextView ep = (TextView) v.findViewById(R.id.layout_channel_show_list_info_epispde_desc);
            TextView name = (TextView) v.findViewById(R.id.layout_channel_show_list_info_name);
            TextView score = (TextView) v.findViewById(R.id.layout_channel_show_list_info_score);
            TextView playListBtn = (TextView) v.findViewById(R.id.layout_channel_show_list_info_opt_playlist);
            ProjectiveView putIntWBtn = (ProjectiveView) v.findViewById(R.id.layout_channel_show_list_info_opt_putin);
            // Sizes are written the first time a cell is shown with an item. Cells that already
            // carry them are left as they are.
            if (needSetParams || v.getLayoutParams().width != mWidth) {
                if (v.getLayoutParams().width != mWidth) {
                    v.getLayoutParams().width = mWidth;
                }
                if (image.getLayoutParams().width != mWidth) {
                    image.getLayoutParams().width = mWidth;
                }
                if (image.getLayoutParams().height != mHeight) {
                    image.getLayoutParams().height = mHeight;
                }
                if (playListBtn.getLayoutParams().width != mButtonWidth) {
                    playListBtn.getLayoutParams().width = mButtonWidth;
                }
                if (putIntWBtn.getLayoutParams().width != mButtonWidth) {
                    putIntWBtn.getLayoutParams().width = mButtonWidth;
                }
            }
            // All text, images, tags and listeners are rewritten on each bind, because cells are
            // reused for other items.
            ep.setText(bill.text_state);
            name.setText(bill.showname);
            score.setText(bill.reputation);
            image.setImageUrl(bill.show_thumburl, mImageLoader, mWidth, mHeight);
            if (bill.isInPlayList) {
                playListBtn.setText(R.string.common_already_add_playlist);
                playListBtn.setTextColor(mContext.getResources().getColorStateList(R.drawable.text_grey_selector));
            } else {
                playListBtn.setText(R.string.common_add_playlist);
                playListBtn.setTextColor(mContext.getResources().getColorStateList(R.drawable.text_blue_selector));
            }
            putIntWBtn.setOnProjectiveListener(mOnProjectiveListener);
            mPlayingAnimationManager.bindShowInfo(putIntWBtn, bill);

            //加入播放列表
            playListBtn.setOnClickListener(mPlayListClickListener);
            // The tag carries the item to the shared listener, so one listener serves every cell.
            playListBtn.setTag(bill);

            clickView.setOnClickListener(mPlaybillClickListener);
            clickView.setTag(bill);
        }
    }

    public void clear() {
        mData.clear();
        mRows = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRows;
    }

    @Override
    public ShowInfo getItem(int position) {
        // Returns null past the end, which getView relies on for the empty right cell of the last
        // row.
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View leftView;
        View rightView;
        boolean needSetParams;
        // A new row builds its two cells in code and gives them fixed ids, so a reused row can
        // find them again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_show_list_info, null);
            needSetParams = true;

            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            leftParams.setMargins(DimenUtils.dip2px(mContext, MARGIN), 0, 0, 0);
            leftView = mInflater.inflate(R.layout.layout_channel_list_show_info, null);
            leftView.setId(R.id.item_show_list_info_left_layout);

            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rightParams.setMargins(DimenUtils.dip2px(mContext, INTERVAL), 0, 0, 0);
            rightView = mInflater.inflate(R.layout.layout_channel_list_show_info, null);
            rightView.setId(R.id.item_show_list_info_right_layout);

            ((ViewGroup) convertView).addView(leftView, leftParams);
            ((ViewGroup) convertView).addView(rightView, rightParams);
        } else {
            needSetParams = false;
            leftView = convertView.findViewById(R.id.item_show_list_info_left_layout);
            rightView = convertView.findViewById(R.id.item_show_list_info_right_layout);
        }
        // Row 2 maps to items 4 and 5. With 5 items, index 5 is absent and the right cell is
        // hidden.
        int realPositon = position * 2;
        ShowInfo left = getItem(realPositon);
        settingUI(leftView, left, needSetParams);

        ShowInfo right = getItem(realPositon + 1);
        settingUI(rightView, right, needSetParams);
        return convertView;
    }

    /**
     * Flags only the first show with a matching id, and redraws only when one was found. An empty
     * or null id does nothing.
     */
    public void refreshPlayListState(String showId, boolean state) {
        if (!TextUtils.isEmpty(showId)) {
            ShowInfo show = null;
            for (int i = 0; i < mData.size(); i++) {
                if (showId.equals(mData.get(i).showid)) {
                    show = mData.get(i);
                    show.isInPlayList = state;
                    break;
                }
            }
            if (show != null) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A null list leaves the data and the row count unchanged. Rows round up: 5 items give (5 + 1)
     * / 2 = 3 rows, and 4 items give 2.
     */
    public void setData(List<ShowInfo> data) {
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            mRows = (mData.size() == 0) ? 0 : (mData.size() + COLUMN - 1) / COLUMN;
        }
    }
}
