/*
 * Binds PlayInfoBean entries to playlist rows, caching each row's views in a PlayListViewHolder.
 * Entries flagged as plugins become guide tiles whose icon depends on the plugin type. Ordinary
 * shows get a thumbnail, a watched index and a play button that starts playback, records
 * statistics and expands the activity panel. Each branch resets what the other branch changes,
 * since a row can be recycled between the two kinds. After binding, PlayingAnimationManager
 * applies the playing state to the row and its gif view by show id.
 */
package com.youku.tv.assistant.ui.adapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.utils.Profile;
import com.baseproject.volley.toolbox.ImageLoader;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.PlayingAnimationManager;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.statis.FromType;
import com.youku.tv.assistant.statis.StatisManager2;
import com.youku.tv.assistant.ui.activitys.BaseActivity;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class PlayListAdapter extends BaseAdapter {
    private static final String TAG = PlayListAdapter.class.getSimpleName();

    BaseActivity mActivity;
    private LayoutInflater mInflater;

    /**
     * Set by setPlayInfoList without a copy, so the caller's later changes show after the next
     * notifyDataSetChanged; null counts as empty.
     */
    private List<PlayInfoBean> playList;

    private ImageLoader imageLoader = null;// 设置图片加载器

    /**
     * Holds the holder of the most recently bound row; each getView replaces it before use.
     */
    private PlayListViewHolder viewHolder = null;

    private PlayingAnimationManager mPlayingAnimationManager;

    public PlayListAdapter(BaseActivity context) {
        this.mActivity = context;
        this.mInflater = LayoutInflater.from(context);
        this.imageLoader = Profile.getImageLoader();
        mPlayingAnimationManager = PlayingAnimationManager.getInstance();
    }

    @Override
    public int getCount() {
        return playList != null ? playList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null at or past the end of the list, or when no list is set.
        if (playList != null && playList.size() > position) {
            return playList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // getView is only reached for positions below getCount, so playList is non-null here.
        final PlayInfoBean info = playList.get(position);
        if (view == null) {
            viewHolder = new PlayListViewHolder();
            view = this.mInflater.inflate(R.layout.fragment_playlist_item, null);
            viewHolder.playItemImage = (NetworkImageView) view.findViewById(R.id.playItemImage);
            viewHolder.pluginImageView = (ImageView) view.findViewById(R.id.pluginImageView);
            viewHolder.bottomBg = (ImageView) view.findViewById(R.id.bottomBg);
            viewHolder.playName = (TextView) view.findViewById(R.id.playName);
            viewHolder.updateContent = (TextView) view.findViewById(R.id.updateContent);
            viewHolder.watchedIndex = (TextView) view.findViewById(R.id.txt_watched_index);
            viewHolder.relatedLabel = (TextView) view.findViewById(R.id.relatedLable);
            viewHolder.playButton = (ImageView) view.findViewById(R.id.play_btn);
            viewHolder.gifView = (ImageView) view.findViewById(R.id.gifview);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PlayListViewHolder) view.getTag();
        }

        if (viewHolder.playName != null) {
            viewHolder.playName.setText(info.getShowname());
        }

        if (viewHolder.relatedLabel != null) {
            viewHolder.relatedLabel.setText(info.getShowsubtitle());
        }

        viewHolder.updateContent.setText(info.getText_state());
        // Both looks are set explicitly, so a recycled row that showed an update does not keep the
        // white text and update background.
        if (viewHolder.updateContent != null) {// 有更新时高亮显示
            if (info.isHasUpdate()) {
                viewHolder.updateContent.setTextColor(Color.WHITE);
                viewHolder.updateContent.setBackgroundResource(R.drawable.background_update);
            } else {
                viewHolder.updateContent.setBackgroundResource(0);
                viewHolder.updateContent.setTextColor(Color.GRAY);
            }
        }

        // A plugin tile has no playback. The listener is removed, clicks are turned off and the
        // thumbnail is cleared with a null URL, so a recycled show row leaves no image or action
        // behind.
        if (info.isPlugin()) {// 如果是插件item

            viewHolder.watchedIndex.setText("");// 清空观看进度
            viewHolder.bottomBg.setVisibility(View.INVISIBLE);// 底部的背景设为不可见
            viewHolder.pluginImageView.setVisibility(View.VISIBLE);// 显示可见
            viewHolder.playButton.setOnClickListener(null);
            viewHolder.playButton.setClickable(false);
            if (viewHolder.playItemImage != null) {
                viewHolder.playItemImage.setImageUrl(null, imageLoader);
            }

            // 设置插件的引导样式
            int plginImageResouse = 0;

            if ("1".equals(info.getPluginType())) {// 如果是最新上映
                plginImageResouse = R.drawable.icon_new_release;
            } else if ("2".equals(info.getPluginType())) {// 如果是口碑
                plginImageResouse = R.drawable.icon_reputation;
            } else if ("3".equals(info.getPluginType())) {// 如果是播放记录
                plginImageResouse = R.drawable.icon_play_history;

                // For type "3", a null or empty subtitle is replaced with a fixed resource string,
                // overriding the subtitle set above.
                if (info.getShowsubtitle() == null || "".equals(info.getShowsubtitle())) {

                    viewHolder.relatedLabel.setText(AppContext2.getInstance().getResources()
                            .getString(R.string.playlistfragment_plugin_recordsync));
                }

            } else if ("4".equals(info.getPluginType())) {// 如果是专题推荐
                plginImageResouse = R.drawable.icon_recommend;
            }

            if (viewHolder.pluginImageView != null) {
                // 防止控件为空
                viewHolder.pluginImageView.setImageResource(plginImageResouse);
            }
        } else {
            // A show row undoes the plugin look: the bottom background returns and the plugin icon
            // is hidden.
            viewHolder.bottomBg.setVisibility(View.VISIBLE);
            viewHolder.pluginImageView.setVisibility(View.INVISIBLE);

            if (viewHolder.playItemImage != null) {
                viewHolder.playItemImage.setImageUrl(info.getShow_thumburl(), imageLoader);// 绑定剧集url生成的图片
            }

            if (viewHolder.watchedIndex != null) {

                // A null index shows empty text, so a recycled row does not keep another show's
                // index.
                String mWatchedIndex = info.getWatchedIndex();
                if (mWatchedIndex != null) {
                    viewHolder.watchedIndex.setText(mWatchedIndex);
                } else {
                    viewHolder.watchedIndex.setText("");
                }
            }

            // 播放列表中的播放button监听
            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlayListManager.getInstance().playWithDefault(info);
                    StatisManager2.playFrom = FromType.playlist;
                    StatisManager2.getInstance().reportClickVV(FromType.ButtonPlayListPlay);

                    if (mActivity != null && !mActivity.isPanelExpanded()) {
                        mActivity.expandPanel();
                    }
                }
            });

        }
        // The tag is set before applyPlayingState receives the gif view.
        viewHolder.gifView.setTag(viewHolder.playButton);

        mPlayingAnimationManager.applyPlayingState(view, info.getShowid());
        mPlayingAnimationManager.applyPlayingState(viewHolder.gifView, info.getShowid());

        return view;
    }

    /**
     * Stores the list reference and redraws; passing null empties the list.
     */
    public void setPlayInfoList(List<PlayInfoBean> playListInfo) {
        this.playList = playListInfo;
        notifyDataSetChanged();
    }

    class PlayListViewHolder {
        public TextView playName;// 节目名字
        public NetworkImageView playItemImage;// 节目图片
        public ImageView pluginImageView;// 插件imageView
        public ImageView bottomBg;// 剧集底部的View
        public TextView updateContent;
        public ImageView playButton;// 播放按钮
        public TextView watchedIndex;// 储存剧集的第几集
        public ImageView gifView;
        public TextView relatedLabel;// 副标题
    }

}
