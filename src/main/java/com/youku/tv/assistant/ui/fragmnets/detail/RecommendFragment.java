/*
 * Lists shows recommended for the show id given to setShowId and reports taps to the host
 * activity. init takes any list ShowManager already holds for that id; if there is none, a loading
 * animation runs. An ACTION_RECOMMEND_LIST broadcast whose id matches either reloads the adapter
 * or shows the error view. The host activity must implement RecommendItemListener, because
 * onAttach casts it. onDestroy clears the manager's recommendations for the id.
 */
package com.youku.tv.assistant.ui.fragmnets.detail;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.manager.ShowManager;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.ui.adapters.detail.RecommendAdapter;
import com.youku.tv.assistant.ui.fragmnets.BaseFragment;
import com.youku.tv.assistant.ui.viewsupport.AnimationLoadingView;

import java.util.List;

public class RecommendFragment extends BaseFragment {

    /**
     * The key for every ShowManager call here. It must be set through setShowId before init.
     */
    private String mShowId;
    private ListView mListView;
    private View mLoadErrorView;
    private RecommendAdapter mAdapter;
    private AnimationLoadingView mLoadingView;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View contentView, Bundle savedInstanceState) {
        mListView = (ListView) contentView.findViewById(R.id.fragment_recommend_listview);
        mLoadingView = (AnimationLoadingView) contentView.findViewById(R.id.fragment_recommend_loading);
        mLoadErrorView = contentView.findViewById(R.id.fragment_recommend_load_error_layout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // A null result means the list is not loaded yet. The adapter is still created and given
        // the null, and a later broadcast fills it.
        List<ShowInfo> showInfos = ShowManager.getInstance().getRecommendList(mShowId);
        mAdapter = new RecommendAdapter(getActivity());
        mAdapter.setData(showInfos);

        if (showInfos == null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startAnimation();
        } else {
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.stoptAnimation();
        }

        TextView footerView = new TextView(getActivity());
        footerView.setHeight(getResources().getDimensionPixelSize(R.dimen.play_contorl_layout_height));
        mListView.addFooterView(footerView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mRecommendItemClickListener);

        mLoadErrorView.setOnClickListener(mLoadErrorClickListener);
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {
        filter.addAction("ACTION_RECOMMEND_LIST");
    }

    @Override
    public void onReceive(String action, int type, Bundle data) {
        if ("ACTION_RECOMMEND_LIST".equals(action)) {
            String showId = data.getString("show_id");
            // Matches when mShowId ends with the broadcast id, so an equal id also passes; a
            // fragment without an id takes none.
            if (mShowId != null && mShowId.endsWith(showId)) {
                // Type 1048576 reloads the adapter from the manager. Type 1048581 shows the error
                // view whether or not a list is held. Any other type only stops the loading view.
                switch (type) {
                    case 1048576:
                        mAdapter.setData(ShowManager.getInstance().getRecommendList(mShowId));
                        break;
                    case 1048581:
                        mLoadErrorView.setVisibility(View.VISIBLE);
                        break;
                }
                mLoadingView.setVisibility(View.GONE);
                mLoadingView.stoptAnimation();
            }
        }
    }

    public void setShowId(String showId) {
        mShowId = showId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShowManager.getInstance().clearRecommend(mShowId);
    }

    /**
     * Implemented by the host activity to open the tapped recommendation.
     */
    public interface RecommendItemListener {
        public void onItemClick(ShowInfo info);
    }

    private RecommendItemListener mOnRecommendListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement RecommendItemListener makes this cast throw
        // ClassCastException at attach time.
        mOnRecommendListener = (RecommendItemListener) activity;
    }

    private AdapterView.OnItemClickListener mRecommendItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is passed unchanged to the adapter's getItem.
            if (mOnRecommendListener != null) mOnRecommendListener.onItemClick(mAdapter.getItem(position));
        }
    };

    private View.OnClickListener mLoadErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.stoptAnimation();
            mLoadErrorView.setVisibility(View.GONE);
            // The failed request's placeholder is dropped so the call starts a new request,
            // answered by a later ACTION_RECOMMEND_LIST broadcast.
            ShowManager.getInstance().clearRecommend(mShowId);
            ShowManager.getInstance().getRecommendList(mShowId);
        }
    };
}
