/*
 * Shows show search results. Each row has a poster, text fields, an add-to-playlist toggle and a
 * projection/play control. The click listeners are single shared instances that read the ShowInfo
 * back from the clicked view's tag, so getView must re-tag the views on every bind. The playlist
 * label is drawn from each item's isInPlayList flag, which refreshPlayListState updates by show ID
 * before redrawing.
 */
package com.youku.tv.assistant.ui.adapters.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.PlayingAnimationManager;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.statis.FromType;
import com.youku.tv.assistant.statis.StatisManager2;
import com.youku.tv.assistant.ui.viewsupport.ProjectiveView;
import com.youku.tv.assistant.utils.IntentHelper;
import com.youku.tv.assistant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Large text size in pixels, truncated to int once here; the score text is sized with it
     * through StringUtils.buildSizedText.
     */
    private int mTextSize;
    private PlayingAnimationManager mPlayingAnimationManager;

    private List<ShowInfo> mData = new ArrayList<ShowInfo>();

    public SearchResultAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        mTextSize = (int) mContext.getResources().getDimension(R.dimen.common_text_size_large);

        mPlayingAnimationManager = PlayingAnimationManager.getInstance();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ShowInfo getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Chooses delete or save from the item's current isInPlayList flag. It does not redraw the
     * row; the label changes only when refreshPlayListState sets the flag.
     */
    private View.OnClickListener mPlayListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShowInfo bean = (ShowInfo) v.getTag();

            if (bean.isInPlayList) {
            	PlayListManager.getInstance().deleteByBean(bean.toPlayInfo());
            } else {
            	PlayListManager.getInstance().savePlayInfoToLocalDB2(bean.toPlayInfo());
            }
        }
    };

    /**
     * Opens the detail page using the show ID and name of the row that was tapped.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShowInfo bean = (ShowInfo) v.getTag();

            IntentHelper.openDetail(mContext, bean.showid, bean.showname);
        }
    };

    /**
     * Only records the search page as the play source for statistics when play is tapped; state
     * changes are ignored.
     */
    private ProjectiveView.OnProjectiveListener mOnProjectiveListener = new ProjectiveView.OnProjectiveListener() {
        @Override
        public void onStateChanged(ProjectiveView.State state) {

        }

        @Override
        public void onPlayClick() {
            StatisManager2.playFrom = FromType.search;
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_search_result, null);
            // The listener is attached once, when the row is inflated. Recycled rows still open
            // the right show because the tag is replaced on every bind.
            view.setOnClickListener(mItemClickListener);
        }
        ShowInfo bean = getItem(position);

        NetworkImageView posterImage = (NetworkImageView) view.findViewById(R.id.item_search_result_playbill);
        TextView epispdeDesc = (TextView) view.findViewById(R.id.item_search_result_epispde_desc);
        TextView nameText = (TextView) view.findViewById(R.id.item_search_result_name);
        TextView scoreText = (TextView) view.findViewById(R.id.item_search_result_score);
        TextView publishText = (TextView) view.findViewById(R.id.item_search_result_publish_content);
        TextView genreText = (TextView) view.findViewById(R.id.item_search_result_genre_content);
        TextView playText = (TextView) view.findViewById(R.id.item_search_result_play_content);
        TextView addPlaylistText = (TextView) view.findViewById(R.id.item_search_result_operation_playlist);
        ProjectiveView playProjectiveView =
                (ProjectiveView) view.findViewById(R.id.item_search_result_operation_play);

        posterImage.setImageUrl(bean.show_vthumburl);
        epispdeDesc.setText(bean.text_state);
        nameText.setText(bean.showname);
        playText.setText(bean.showtotal_vv);

        publishText.setText(bean.releasedate);
        // Genres are joined with "/" separators, and 3 is passed as the third argument to
        // StringUtils.join.
        genreText.setText(StringUtils.join(bean.genre, "/", 3));

        scoreText.setText(StringUtils.buildSizedText(bean.reputation, mTextSize));

        // Both branches set the text, colour and background, so a recycled row never keeps the
        // previous item's playlist styling.
        if (bean.isInPlayList) {
            addPlaylistText.setText(R.string.common_already_add_playlist);
            addPlaylistText.setTextColor(mContext.getResources().getColorStateList(R.drawable.text_style4_selector));
            addPlaylistText.setBackgroundResource(R.drawable.button_style4_playlist_rescan_setting_selector);
        } else {
            addPlaylistText.setText(R.string.common_add_playlist);
            addPlaylistText.setTextColor(mContext.getResources().getColorStateList(R.drawable.text_style3_selector));
            addPlaylistText.setBackgroundResource(R.drawable.button_style3_playlist_rescan_setting_selector);
        }
        // Binds the play control to this show and then applies its playing state. This runs on
        // every bind because rows are reused for other shows.
        mPlayingAnimationManager.bindShowInfo(playProjectiveView, bean);

        addPlaylistText.setOnClickListener(mPlayListClickListener);
        // The tag is what mPlayListClickListener reads to find the item for this button.
        addPlaylistText.setTag(bean);

        playProjectiveView.setOnProjectiveListener(mOnProjectiveListener);
        PlayingAnimationManager.getInstance().applyPlayingState(playProjectiveView, bean.showid);

        view.setTag(bean);
        return view;
    }

    /**
     * 更新内存和UI中添加播放单的状态
     *
     * @param showid 专辑ID
     * @param inPlayList true添加，false删除
     */
    public void refreshPlayListState(String showid, boolean inPlayList) {
        // An empty show ID does nothing. Otherwise only the first item with a matching ID is
        // updated.
        if (!TextUtils.isEmpty(showid)) {
            ShowInfo bean = null;
            for (int i = 0; i < mData.size(); i++) {
                bean = mData.get(i);
                if (showid.equals(bean.showid)) {
                    bean.isInPlayList = inPlayList;
                    break;
                }
            }
            // bean keeps the last item checked, so this condition is true for any non-empty list,
            // whether or not an ID matched.
            if (bean != null) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A null list is ignored, but an empty list clears the results.
     */
    public void setData(List<ShowInfo> list) {
        if (list != null) {
            mData.clear();
            mData.addAll(list);

            notifyDataSetChanged();
        }
    }
}
