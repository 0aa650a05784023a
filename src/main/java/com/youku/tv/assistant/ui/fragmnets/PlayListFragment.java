/*
 * Shows the user's play list as a pull-to-refresh list and keeps it in step with broadcasts from
 * the play-list, plugin, login, play-record, network and playback code. createView finds the
 * views, then init builds the adapter, shows the loading view and calls mPlayListManager.init2().
 * The list is filled only when an ACTION_ON_PLAYLIST_CHANGED broadcast reaches onReceive, which
 * calls refreshPlayList to copy the manager's list into playInfoList and the adapter. playInfoList
 * is the shared state: the click, long-click, broadcast and dialog handlers all read or change it
 * in place and then notify the adapter.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.multiscreensdk.common.utils.CommonUtils;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.NetworkUtil2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.PlayRecordManager;
import com.youku.tv.assistant.manager.NewReleaseManager;
import com.youku.tv.assistant.manager.ReputationManager;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.PlayRecordItem;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.activitys.playlist.PluginGuessYouLikeActivity;
import com.youku.tv.assistant.ui.activitys.playlist.PluginNewReleaseActivity;
import com.youku.tv.assistant.ui.activitys.playlist.PluginReputationPlayActivity;
import com.youku.tv.assistant.ui.activitys.playrecorded.PlayRecordActivity;
import com.youku.tv.assistant.ui.adapters.PlayListAdapter;
import com.youku.tv.assistant.ui.viewsupport.AnimationLoadingView;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshBase;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshListView;
import com.youku.tv.assistant.utils.IntentHelper;
import com.youku.tv.assistant.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
public class PlayListFragment extends BaseFragment{

	/**
	 * Visible while a load is in progress; loadingStart and loadingStop also switch
	 * pull-to-refresh off and on along with it.
	 */
	private AnimationLoadingView mLoading;
	/**
	 * Shown only after a failed load when nothing has been loaded yet; clicking it starts a
	 * refresh.
	 */
	private View mLoadErrorView;
	/**
	 * First-use guide, shown at most once while the settings flag allows it and hidden on the
	 * first touch or when the page leaves view.
	 */
	private LinearLayout newGuidLayout;
	private PullToRefreshListView playListView;
	private BaseActivity mActivity;
	// 只用于初始化使用
	private ListView actualListView;
	private PlayListAdapter playListAdapter;
	/**
	 * Null until the first successful refreshPlayList; it is the same list object the adapter is
	 * given.
	 */
	private List<PlayInfoBean> playInfoList;
	/**
	 * Stays true until a load returns a non-empty list, so pulling before that does a full init2
	 * instead of an update.
	 */
	private boolean firstLoad = true;
	/**
	 * List footer that switches the outer pager to page 1; its visibility is set by
	 * isShowSearchMore.
	 */
	private View toAddPlayList;
	
	private PlayListManager mPlayListManager = PlayListManager.getInstance();
	private static final int DEFAULT_PLAYLIST_SIZE = 5;
    /**
     * On the first pull nothing is loaded yet, so the full load with the spinner runs; later pulls
     * update the existing list, resend the stored new-release and reputation data, and fetch play
     * records only when a user is logged in.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			mLoadErrorView.setVisibility(View.GONE);
			String label = getString(
					R.string.pull_to_refresh_refresh_last,
					TimeUtils.formatShortDateTime(System.currentTimeMillis()));
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			if (firstLoad) {
				loadingStart();
				mPlayListManager.init2();
			} else {
				mPlayListManager.updatePlayListData2(playInfoList);
				//这里将之前的推荐数据补发一下
				NewReleaseManager.getInstance().requestNewRelease(0, NewReleaseManager.getInstance().loadFromDb());
				ReputationManager.getInstance().requestReputationList(ReputationManager.getInstance().loadFromDb());
			    if(AppContext2.getInstance().userInfo!=null){
			  
			  		 RemoteApi mRemoteApi = new RemoteApi();
			 	     mRemoteApi.fetchPlayRecords();
			  	}
			}
		}
	};
	/**
	 * Posted so that setRefreshing runs on a later UI pass rather than inside the click.
	 */
	private View.OnClickListener reLoadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			playListView.post(new Runnable() {
				public void run() {
					playListView.setRefreshing();
				}
			});
		}
	};

	/**
	 * List positions are offset by one from playInfoList: with 3 items, positions 1 to 3 map to
	 * indices 0 to 2 and position 4 is the footer. Nothing happens when the list is null or empty.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	if (playInfoList != null && playInfoList.size() > 0 && position > playInfoList.size()) {
    			// click on the footer
    		} else {
    		    PlayInfoBean bean = null;
    		    if (playInfoList != null && playInfoList.size() > 0) {
    		        bean = playInfoList.get(position - 1);
    		    }
    			if (bean != null) {
    				Intent intent = new Intent();
    				if (bean.isHasUpdate()) {
    					bean.setHasUpdate(false);
    				}
    				
    				// Plugin rows open a screen picked by their numeric plugin type; type 4 needs
    				// a logged-in user and shows a toast otherwise. Other values open nothing.
    				if (bean.isPlugin()) {
    					bean.setText_state("");
    					int pluginType = Integer.parseInt(bean.getPluginType());
    					switch (pluginType) {
    					case 1:
    						intent.setClass(getActivity(),
    								PluginNewReleaseActivity.class);
    						getActivity().startActivity(intent);
    						break;
    					case 2:
    						intent.setClass(getActivity(),
    								PluginReputationPlayActivity.class);
    						getActivity().startActivity(intent);
    						break;
    					case 3:
    						intent.setClass(getActivity(),
    								PlayRecordActivity.class);
    						getActivity().startActivity(intent);
    						break;
    					case 4:
                            if (AppContext2.getInstance().userInfo != null) {
                                intent.setClass(getActivity(),
                                        PluginGuessYouLikeActivity.class);
                                getActivity().startActivity(intent);
                            } else {
                                Toast toast = Toast.makeText(getActivity(), AppContext2.getInstance().getString(R.string.playlistfragment_logon_first), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
    						break;
    					}
    				} else {
    					IntentHelper.openDetail(getActivity(),
    							bean.getShowid(), bean.getShowname());
    				}

    				// The cleared update flag and state text are saved so they stay cleared after
    				// a reload.
    				PlayListManager.getInstance().updatePlayInfoToLocalDB2(bean);
    				playListAdapter.notifyDataSetChanged();
    			}
    		}
        }
    };
    /**
     * Same position offset as the click listener; the footer and plugin rows return false, so only
     * plain shows offer the delete dialog.
     */
    private AdapterView.OnItemLongClickListener deleteListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
        	if (playInfoList != null && playInfoList.size() > 0 && position > playInfoList.size()) {
    			return false;
    		} else {
    			PlayInfoBean bean = playInfoList.get(position - 1);
    			if (bean.isPlugin()) {
    			    return false;
                } else {
                    Dialog dialog = createDeletePlayListDialog(bean);
                    dialog.show();
                    return true;
                }
    			
        	}
        }
    };

	@Override
	public int getLayoutId() {
		return R.layout.fragment_playlist;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a BaseActivity, or this cast throws.
		mActivity = (BaseActivity) activity;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches this fragment's refresh listener from the list view when the fragment is
		// destroyed.
		playListView.clearRefreshListener();
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	/**
	 * Every action added here has a branch in onReceive.
	 */
	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
		filter.addAction("ACTION_ON_PLAYLIST_CHANGED");
		filter.addAction("ACTION_ON_PLUGINDATA_CHANGED");
		filter.addAction("NOTIFY_LOGON");
		filter.addAction("ACTION_PLAY_RECORDED_UPDATE_COUNT");
		filter.addAction("ACTION_PLAY_RECORDED");
		filter.addAction("ACTION_NETWORK_CHANGED");
		filter.addAction("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER");
	}

	@Override
	public void createView(LayoutInflater inflater,
			ViewGroup container, View view,
			Bundle savedInstanceState) {
		playListView = (PullToRefreshListView) view
				.findViewById(R.id.playlist);
		toAddPlayList = ((LayoutInflater)AppContext2.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_playlist_search_more, null);
		playListView.setOnRefreshListener(refreshListener);
		actualListView = playListView.getRefreshableView();
		newGuidLayout = (LinearLayout) view
				.findViewById(R.id.new_guid_playlist);
		mLoadErrorView = view.findViewById(R.id.playlist_load_error_layout);
		mLoadErrorView.setOnClickListener(reLoadListener);
		mLoading = (AnimationLoadingView) view.findViewById(R.id.playlist_loading);

	}

	@Override
	public void init(Bundle savedInstanceState) {
		init();

	}

	private void init() {
		playListAdapter = new PlayListAdapter(mActivity);
		playListAdapter.setPlayInfoList(playInfoList);
		// Added before the adapter is set, as older ListView versions require; passing false makes
		// the footer unselectable, so taps reach only its own click listener.
		actualListView.addFooterView(toAddPlayList, null, false);
		playListView.setAdapter(playListAdapter);
		String label = getString(R.string.pull_to_refresh_refresh_last,
				TimeUtils.formatShortDateTime(System.currentTimeMillis()));
		playListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		loadingStart();
		mPlayListManager.init2();

		actualListView.setOnItemLongClickListener(deleteListener);
		playListView.setOnItemClickListener(itemClickListener);
		toAddPlayList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewPager) getActivity().findViewById(R.id.pager)).setCurrentItem(1);;
			}
		});
		// Returns false so the touch that hides the guide still reaches the views below it.
		newGuidLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (newGuidLayout != null && newGuidLayout.isShown()) {
					newGuidLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	// 是否显示＋按钮
	private void isShowSearchMore(){
	
		// With no connection the footer keeps whatever visibility it had. With nothing loaded it
		// shows only when neither the error view nor the spinner is visible; otherwise it shows
		// for up to DEFAULT_PLAYLIST_SIZE items, so 5 items show it and 6 hide it.
		if(NetworkUtil2.isConnected(getActivity())){
		if(playInfoList==null){
			
			if(mLoadErrorView.getVisibility()!= View.VISIBLE&&mLoading.getVisibility()!=View.VISIBLE){
		
				toAddPlayList.setVisibility(View.VISIBLE);
			}else{
			
				toAddPlayList.setVisibility(View.GONE);
			}
		}else{
			if(playInfoList.size()<DEFAULT_PLAYLIST_SIZE +1){
				toAddPlayList.setVisibility(View.VISIBLE);
			}else{
				toAddPlayList.setVisibility(View.GONE);
			}
		}
		}
	}
	private void loadingStart() {
		mLoading.setVisibility(View.VISIBLE);
		// Started in a posted task, so the animation begins on a later UI pass after the view has
		// been made visible.
		mLoading.post(new Runnable() {
			
			@Override
			public void run() {
				mLoading.startAnimation();

				
			}
		});
		// Pulling is disabled while the spinner runs so a pull cannot start a second load.
		playListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	private void loadingStop() {
		mLoading.setVisibility(View.GONE);
		mLoading.stoptAnimation();
		playListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void refreshPlayList() {
		playListView.onRefreshComplete();
		loadingStop();
		if (mLoadErrorView.getVisibility() == View.VISIBLE) {
			mLoadErrorView.setVisibility(View.GONE);
		}

		// Takes the manager's list itself, so later in-place sorts and removals change the list
		// the adapter shows.
		playInfoList = mPlayListManager.getPlayInfoList();
		if (playInfoList != null && playInfoList.size() > 0) {
			// Only the first non-empty load schedules a follow-up updatePlayListData2 1.5 seconds
			// later; firstLoad is cleared only when the list has items.
			if (firstLoad) {
			AppContext2.getInstance().mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
					    PlayListManager.getInstance().updatePlayListData2(playInfoList);
					}
				}, 1500);

			}
			firstLoad = false;
		}

		playListAdapter.setPlayInfoList(playInfoList);
		isShowSearchMore();
		// The guide is shown after 1.5 seconds if settings say this is the first visit, or if
		// settings are missing, and only when at least DEFAULT_PLAYLIST_SIZE items exist. The flag
		// is cleared even when the list was too short to show it.
		AppContext2.getInstance().mainHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
			    boolean isNeeded;
		        if (AppContext2.getInstance().settings != null) {
		            isNeeded = AppContext2.getInstance().settings.isFirstInPlaylist();
		        } else {
		            isNeeded = true;
		        }
				if (isNeeded) {
					if (newGuidLayout != null && playInfoList.size() >= DEFAULT_PLAYLIST_SIZE) {
						newGuidLayout.setVisibility(View.VISIBLE);
					}
					if (AppContext2.getInstance().settings != null) {
						AppContext2.getInstance().settings.setFirstInPlaylist(false);
					}
				}
			}
		}, 1500);
	}

	@Override
	public void onReceive(String action, int flag, Bundle bundle) {
		super.onReceive(action, flag, bundle);
		if ("ACTION_ON_PLAYLIST_CHANGED".equals(action)) {
			if (flag == 0x100005) {// load failure
				playListView.onRefreshComplete();
				// The error view appears only if no list was ever loaded; an existing list stays
				// on screen.
				if (playInfoList == null) {
					mLoadErrorView.setVisibility(View.VISIBLE);
				}
				loadingStop();
			} else {
				refreshPlayList();
			}
		} else if ("ACTION_ON_PLUGINDATA_CHANGED".equals(action)) {
			
			String pluginType = CommonUtils.getString(bundle,"PLUGIN_TYPE","");
			String updateCount = CommonUtils.getString(bundle,"UPDATE_COUNT","");
			String updateContent = CommonUtils.getString(bundle,"UPDATE_CONTENT","");
			switch (flag) {
			
			case 0x100000:
				if (playInfoList != null && playInfoList.size() > 0) {
					// Sorted in place by PlayInfoBean's own ordering, so rows may change order.
					Collections.sort(playInfoList);
					playListAdapter.notifyDataSetChanged();
				}
				break;

			case 0x100002:
				if (playInfoList != null && playInfoList.size() > 0) {
					// Only the first plugin row whose type matches PLUGIN_TYPE is marked as
					// updated and saved; after that the list is sorted again.
					for (PlayInfoBean playInfo : playInfoList) {
						if (playInfo.isPlugin()
								&& pluginType.equals(playInfo.getPluginType())) {
							playInfo.setHasUpdate(true);
							playInfo.setPlayBgAnimation(true);
							playInfo.setText_state(updateCount);
							playInfo.setUpdateTime(System.currentTimeMillis());
							playInfo.setShowsubtitle(updateContent);
							PlayListManager.getInstance().updatePlayInfoToLocalDB2(playInfo);
							break;
						}
					}
					Collections.sort(playInfoList);
					playListAdapter.notifyDataSetChanged();
				}
				break;
			default :
				break;
			}
			// The footer is rechecked after any plugin broadcast, even with an unknown flag.
			isShowSearchMore();
		} 
		else if ("NOTIFY_LOGON".equals(action)) {
            if (flag == 0x100004) {
                RemoteApi mRemoteApi = new RemoteApi();
                mRemoteApi.fetchPlayRecords();
            }
        } else if ("ACTION_PLAY_RECORDED_UPDATE_COUNT".equals(action)) {
        	int count = bundle.getInt("data");
            showPlayRecordUpdate(count);
        } else if (action.equals("ACTION_NETWORK_CHANGED")) {
			// Reloads after a network change only when the device is connected and nothing is
			// loaded yet.
			if(NetworkUtil2.isConnected(getActivity())&&(playInfoList == null||playInfoList.size()==0)){
				loadingStart();
				mPlayListManager.init2();
			}
        } else if (action.equals("ACTION_PLAY_RECORDED")){
            if (flag == 0x100004) {
            	String playvid = CommonUtils.getString(bundle, "data", "");
                PlayListManager.getInstance().refreshWatchedIndex(playvid);
            }
		} else if (action.equals("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER")) {
			String value = bundle.getString("flag");

			// Only these playback states redraw the rows; other values are ignored.
			if ("ui_dlna_start_play".equals(value) || "ui_dlna_stop_play".equals(value)
					|| "ui_video_id_prepared".equals(value) || "ui_play_or_pause".equals(value)) {
			    playListAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showPlayRecordUpdate(int count) {
	    List<PlayRecordItem> playRecords = PlayRecordManager.getInstance().getRecords();
	    // Does nothing unless there are stored play records, a positive count and a loaded
	    // non-empty list.
	    if (playRecords == null || playRecords.size() <= 0 || count <= 0 || playInfoList == null || playInfoList.size() <= 0) {
	        return;
	    }
        String updateCount = AppContext2.getInstance().getString(R.string.playlistfragment_playrecord_update_state, count);
        for (PlayInfoBean playInfo : playInfoList) {
            // Plugin type "3" is the same row that opens PlayRecordActivity on click; its subtitle
            // becomes the show name of the first stored record.
            if (playInfo.isPlugin()
                    && "3".equals(playInfo.getPluginType())) {
                playInfo.setHasUpdate(true);
                playInfo.setText_state(updateCount);
                playInfo.setUpdateTime(System.currentTimeMillis());
                playInfo.setShowsubtitle(playRecords.get(0).showname);
                break;
            }
        }
        Collections.sort(playInfoList);
        playListAdapter.notifyDataSetChanged();
	}
	
	 /**
	  * Builds, without showing, a dialog whose single item deletes the bean. The title keeps its
	  * layout default when the show name is empty.
	  */
	 public Dialog createDeletePlayListDialog(final PlayInfoBean bean) {
	        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
	        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
	        View deleteView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_playlist, null);
	        dialog.setContentView(deleteView);
	        LinearLayout layout = (LinearLayout) deleteView.findViewById(R.id.dialog_item);
	        TextView titleText = (TextView) deleteView.findViewById(R.id.dialog_title);
	        
	        if (!TextUtils.isEmpty(bean.getShowname())) {
	            titleText.setText(bean.getShowname());
			}
	       
	        layout.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                // The row is removed from the list and the toast shown only if the manager
	                // reports that the delete succeeded; the dialog closes either way.
	                boolean result = mPlayListManager.deleteByBean(bean);
	                dialog.cancel();
	                if (result) {
	                     playInfoList.remove(bean);
						 playListAdapter.notifyDataSetChanged();
						 Toast toast = Toast.makeText(getActivity(), AppContext2.getInstance().getString(R.string.playlistfragment_delete_from_playlist, bean.getShowname()), Toast.LENGTH_LONG);
						 toast.setGravity(Gravity.CENTER, 0, 0);
						 toast.show();
	                }
	            }

	        });
	        return dialog;
	    }
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hides the guide when the user moves to another page, so it is not still showing on
		// return.
		if (!isVisibleToUser) {
			if (newGuidLayout != null && newGuidLayout.isShown()) {
				newGuidLayout.setVisibility(View.GONE);
			}
		}
	}
}
