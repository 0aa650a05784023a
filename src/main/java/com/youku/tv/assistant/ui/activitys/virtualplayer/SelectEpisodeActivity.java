/*
 * Lets the user pick an episode of the show currently playing on the virtual controller. At
 * creation it registers for ACTION_VIDEO_LIST broadcasts and finds the show from the play info's
 * show id. It then picks a multi- or single-episode adapter from the show category and shows
 * either the video list ShowManager already holds or a loading state. A later broadcast for the
 * same show id swaps the loading state for the list, or reveals an error view whose click calls
 * ShowManager again. On destroy the receiver is unregistered and the show's video list is cleared
 * from ShowManager.
 */
package com.youku.tv.assistant.ui.activitys.virtualplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baseproject.utils.Logger;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.core.broadcast.BroadcastManager;
import com.youku.tv.assistant.manager.PlayingAnimationManager;
import com.youku.tv.assistant.manager.ShowManager;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.ui.adapters.detail.EpisodeAdapter;
import com.youku.tv.assistant.ui.adapters.detail.MultiEpisodeAdapter;
import com.youku.tv.assistant.ui.adapters.detail.SingleEpisodeAdapter;
import com.youku.tv.assistant.ui.viewsupport.AnimationLoadingView;
import com.youku.tv.assistant.ui.virtualcontroller.PlayVirtualControllerPage;
import com.youku.tv.assistant.utils.DimenUtils;

import java.util.List;

public class SelectEpisodeActivity extends Activity implements BroadcastManager.BroadcastCallback {

    private static final String TAG = SelectEpisodeActivity.class.getSimpleName();

    private ListView mEpisode;
    private View mLoadErrorView;
    private AnimationLoadingView mLoadingView;
    private EpisodeAdapter mEpisodeAdapter;
    private ShowInfo mShowInfo;
    private int mPaddingTop;
    private BroadcastReceiver receiver;
    private VirtualControllerManager virtualControllerManager;
    private Button btnCancel = null;

    private LinearLayout layout_list = null;
    private LinearLayout layout_loading = null;

    /**
     * This also takes the VirtualControllerManager singleton, which initDate reads, so this method
     * must run before initDate.
     */
    private void findViewById() {
    	dividerView = findViewById(R.id.divider);
    	layout_list = (LinearLayout)findViewById(R.id.layout_list);
    	layout_loading = (LinearLayout)findViewById(R.id.layout_loading);
    	
        mEpisode = (ListView) findViewById(R.id.fragment_episode_listview);
        mLoadingView = (AnimationLoadingView) findViewById(R.id.fragment_episode_loading);
        mLoadErrorView = findViewById(R.id.fragment_episode_load_error_layout);
        virtualControllerManager = VirtualControllerManager.getInstance();
        btnCancel = (Button) findViewById(R.id.btnCancel);
        // Cancel closes the screen without setting any result.
        btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SelectEpisodeActivity.this.finish();
			}});
        
    }

    /**
     * Registering and unregistering both go through the application-wide broadcast manager.
     */
    private BroadcastManager getDataBroadcase() {
        return AppContext2.getInstance().getBroadcastManager();
    }

    /**
     * Assigned in findViewById and hidden by initDate for single-episode shows.
     */
    private View dividerView = null;
    private void initDate() {

    	
        // Converts 10 dp to pixels; this is the top padding used for multi-episode lists.
        mPaddingTop = DimenUtils.dpToPx(this, 10.0F);

        // Depends on the controller already holding play info with a show id.
        PlayInfoBean playInfoBean = virtualControllerManager.getPlayInfo().playInfoBean;
        mShowInfo = ShowManager.getInstance().getShowInfo(playInfoBean.showid);
        if (null != mShowInfo) {
            String show_category = getString(R.string.common_cartoon);
            String show_category1 = getString(R.string.common_teleplay);
            // Cartoon and teleplay categories, matched by their localized strings, get the
            // multi-episode adapter with top padding. Every other category gets the single-episode
            // adapter, and the divider is hidden.
            if (!(show_category.equals(mShowInfo.showcategory) || show_category1.equals(mShowInfo.showcategory))) {
            	dividerView.setVisibility(View.GONE);
                mEpisodeAdapter = new SingleEpisodeAdapter(this, true);
            } else {
                mEpisodeAdapter = new MultiEpisodeAdapter(this, true);
                mEpisode.setPadding(0, mPaddingTop, 0, 0);
            }
        } else {
            Logger.d(TAG, "initDate mShowInfo is null");
            mEpisodeAdapter = new MultiEpisodeAdapter(this);
            mEpisode.setPadding(0, mPaddingTop, 0, 0);
        }

        // A null list means ShowManager holds nothing for this show yet, so the loading layout and
        // animation run until a broadcast arrives.
        List videoList = mShowInfo != null ? ShowManager.getInstance().getVideoList(mShowInfo.showid) : null;
        if (null == videoList) {
        	layout_loading.setVisibility(View.VISIBLE);
        	layout_list.setVisibility(View.GONE);
        	
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startAnimation();
        } else {
        	layout_loading.setVisibility(View.GONE);
        	layout_list.setVisibility(View.VISIBLE);
        	
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.stoptAnimation();
        }
        // An empty but non-null list still shows the list layout, but gives the adapter no rows.
        if (null != videoList && videoList.size() > 0) {
            Logger.d(TAG, "videoList.size() = " + videoList.size());
            mEpisodeAdapter.setData(videoList);
        } else {
            Logger.d(TAG, "videoList is null ");
        }
        mEpisodeAdapter.setShowInfo(mShowInfo);
        mEpisode.setAdapter(mEpisodeAdapter);
        mLoadErrorView.setOnClickListener(mLoadErrorClickListener);
    }

    private View.OnClickListener mLoadErrorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Hides the loading and error views, then calls getVideoList again for the same show
            // id and discards its return value. The screen changes again only in onReceive.
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.stoptAnimation();
            mLoadErrorView.setVisibility(View.GONE);
            ShowManager.getInstance().getVideoList(mShowInfo.showid);
        }
    };

    public EpisodeAdapter getAdapter() {

        return mEpisodeAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_episode);
        // Registration happens before the views are bound; onReceive uses views and mShowInfo,
        // which are set by the two calls below.
        if (registerReceiver()) {
            receiver = getDataBroadcase().createReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            setBroadcaseFilter(intentFilter);
            getDataBroadcase().register(receiver, intentFilter);
        }
        findViewById();
        initDate();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (registerReceiver()) {
            getDataBroadcase().unregister(receiver);
        }
        if (mShowInfo != null) {
            // Drops the show's video list held by ShowManager when this screen is destroyed.
            ShowManager.getInstance().clearVideoList(mShowInfo.showid);
        }
    }

    @Override
    public void onReceive(String action, int what, Bundle bundle) {

        Logger.d(TAG, "onReceive(), action = " + action + ", type = " + what);
        if ("ACTION_VIDEO_LIST".equals(action)) {
            String showid = bundle.getString("show_id");
            // Broadcasts for other shows are ignored, and so are all broadcasts while no show info
            // is set.
            if (mShowInfo != null && mShowInfo.showid.equals(showid)) {
                List videoList = ShowManager.getInstance().getVideoList(mShowInfo.showid);
                // Only what code 1048576 loads rows into the adapter. Code 1048581 shows the error
                // view, and only when no list is held.
                switch (what) {
                    case 1048576:
                        Logger.d(TAG, "videoList.size() = " + videoList.size());
                        mEpisodeAdapter.setData(videoList);
                        break;

                    case 1048581:
                        if (videoList == null) {
                            mLoadErrorView.setVisibility(View.VISIBLE);
                        }
                        break;

                    default:
                        break;
                }
                // Any non-null list, whichever code arrived, ends the loading state and shows the
                // list.
                if (null != videoList) {
                	layout_loading.setVisibility(View.GONE);
                	layout_list.setVisibility(View.VISIBLE);
                	
                    mLoadingView.setVisibility(View.GONE);
                    mLoadingView.stoptAnimation();
                }
            }
        }
    }

    /**
     * The adapter is replaced only once the list view exists, that is, after findViewById. Earlier
     * calls are dropped.
     */
    public void setAdapter(EpisodeAdapter adapter, EpisodeAdapter.PageSource fromPage) {
        if (mEpisode != null) {
            mEpisodeAdapter = adapter;
            mEpisodeAdapter.setFromPage(fromPage);
            mEpisode.setAdapter(adapter);
        }
    }

    public void setShowInfo(ShowInfo info) {
        mShowInfo = info;
    }

    protected void setBroadcaseFilter(IntentFilter intentFilter) {

        intentFilter.addAction("ACTION_VIDEO_LIST");
    }

    protected boolean registerReceiver() {

        return true;
    }

    public static final String EPISODE_TAG = PlayVirtualControllerPage.class.getSimpleName() + "_EPISODE";

    @Override
    protected void onStop() {

        super.onStop();
        // Leaving the screen turns PlayingAnimationManager's white theme off.
        PlayingAnimationManager.getInstance().setWhiteTheme(false);
    }
}
