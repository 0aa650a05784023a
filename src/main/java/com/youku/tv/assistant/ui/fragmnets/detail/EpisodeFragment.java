/*
 * Lists the episodes of one show and marks which one is playing. init picks a multi- or
 * single-episode adapter from the show category and takes any video list ShowManager already holds
 * for the show. If there is none, a loading animation runs until an ACTION_VIDEO_LIST broadcast
 * for the same show arrives. Play-state broadcasts are passed to the adapter by video id.
 * setShowInfo must be called before init. onDestroy and the error-view retry both clear the
 * manager's list for the show.
 */
package com.youku.tv.assistant.ui.fragmnets.detail;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.ShowManager;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.models.VideoInfo;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.adapters.detail.EpisodeAdapter;
import com.youku.tv.assistant.ui.adapters.detail.MultiEpisodeAdapter;
import com.youku.tv.assistant.ui.adapters.detail.SingleEpisodeAdapter;
import com.youku.tv.assistant.ui.fragmnets.BaseFragment;
import com.youku.tv.assistant.ui.viewsupport.AnimationLoadingView;
import com.youku.tv.assistant.utils.DimenUtils;

import java.util.List;

public class EpisodeFragment extends BaseFragment {

    private ShowInfo mShowInfo;
    private ListView mEpisode;
    private View mLoadErrorView;
    private EpisodeAdapter mEpisodeAdapter;
    /**
     * Set in onAttach. init uses it for the dp-to-pixel conversion, so attach must come before
     * init.
     */
    private BaseActivity mActivity;
    private int mPaddingTop;
    private AnimationLoadingView mLoadingView;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View contentView, Bundle savedInstanceState) {
        mEpisode = (ListView) contentView.findViewById(R.id.fragment_episode_listview);
        mLoadingView = (AnimationLoadingView) contentView.findViewById(R.id.fragment_episode_loading);
        mLoadErrorView = contentView.findViewById(R.id.fragment_episode_load_error_layout);
    }

    public EpisodeAdapter getAdapter () {
      return  mEpisodeAdapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_episode;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // A 10 dp top padding, applied only when the multi-episode adapter is used.
        mPaddingTop = DimenUtils.dpToPx(mActivity, 10.0F);
        if (mShowInfo != null) {
            String cartoonType = getString(R.string.common_cartoon);
            String teleplayType = getString(R.string.common_teleplay);
            // Cartoons and teleplays get the multi-episode adapter and the padding, and every
            // other category gets the single-episode adapter. With no ShowInfo, the multi-episode
            // layout is used.
            if (cartoonType.equals(mShowInfo.showcategory) || teleplayType.equals(mShowInfo.showcategory)) {
                mEpisodeAdapter = new MultiEpisodeAdapter(getActivity());
                mEpisode.setPadding(0, mPaddingTop, 0, 0);
            } else {
                mEpisodeAdapter = new SingleEpisodeAdapter(getActivity());
            }
        } else {
            mEpisodeAdapter = new MultiEpisodeAdapter(getActivity());
            mEpisode.setPadding(0, mPaddingTop, 0, 0);
        }
        // Without show info there is no list to look up, so it is treated as not loaded.
        List<VideoInfo> videos = mShowInfo != null ? ShowManager.getInstance().getVideoList(mShowInfo.showid) : null;
        // A null list means nothing is loaded yet, so the loading view stays until a matching
        // broadcast stops it.
        if (videos == null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startAnimation();
        } else {
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.stoptAnimation();
        }
        mEpisodeAdapter.setData(videos);
        mEpisodeAdapter.setShowInfo(mShowInfo);

        // A blank footer as tall as the play_contorl_layout_height dimension pads the end of the
        // list. It is added before setAdapter, which older Android versions require for footers.
        TextView footerView = new TextView(getActivity());
        footerView.setHeight(getResources().getDimensionPixelSize(R.dimen.play_contorl_layout_height));
        mEpisode.addFooterView(footerView);
        mEpisode.setAdapter(mEpisodeAdapter);

        mLoadErrorView.setOnClickListener(mLoadErrorClickListener);
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {
        filter.addAction("ACTION_VIDEO_LIST");
        filter.addAction("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER");
    }

    @Override
    public void onReceive(String action, int type, Bundle data) {
        if ("ACTION_VIDEO_LIST".equals(action)) {
            String showId = data.getString("show_id");
            // Broadcasts for other shows, or for a fragment without show info, are ignored.
            if (mShowInfo != null && mShowInfo.showid.equals(showId)) {
                List<VideoInfo> videos = ShowManager.getInstance().getVideoList(mShowInfo.showid);
                // Type 1048576 replaces the adapter data with the manager's current list. Type
                // 1048581 shows the error view only when no list is held. Any other type just
                // stops the loading view below.
                switch (type) {
                    case 1048576:
                        mEpisodeAdapter.setData(videos);
                        break;
                    case 1048581:
                        if (videos == null) {
                            mLoadErrorView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // For a matching show, the loading view stops whatever the type was.
                mLoadingView.setVisibility(View.GONE);
                mLoadingView.stoptAnimation();
            }
        } else if ("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER".equals(action)) {
            String showId = data.getString("show_id");
            if (mShowInfo != null && mShowInfo.showid.equals(showId)) {
                // The adapter receives the video id and flag string as they came in the broadcast.
                String status = data.getString("flag");
                String vid = data.getString("vid");
                mEpisodeAdapter.refreshPlayState(vid, status);
            }
        }
    }

    public void setShowInfo(ShowInfo showInfo) {
        mShowInfo = showInfo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    /**
     * Replaces the adapter only once createView has found the list; before that the call does
     * nothing. The footer added in init stays on the list.
     */
    public void setAdapter(EpisodeAdapter episodeAdapter, EpisodeAdapter.PageSource page) {
        if (mEpisode != null) {
            mEpisodeAdapter = episodeAdapter;
            mEpisodeAdapter.setFromPage(page);
            mEpisode.setAdapter(mEpisodeAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the manager's list for this show, so a later screen for the same show has to load
        // it again.
        if (mShowInfo != null) {
            ShowManager.getInstance().clearVideoList(mShowInfo.showid);
        }
    }

    private View.OnClickListener mLoadErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.stoptAnimation();
            mLoadErrorView.setVisibility(View.GONE);
            // The failed pager is dropped so the call starts a new load; the result comes back
            // through the ACTION_VIDEO_LIST broadcast.
            ShowManager.getInstance().clearVideoList(mShowInfo.showid);
            ShowManager.getInstance().getVideoList(mShowInfo.showid);
        }
    };
}
