/*
 * Shows a remote playback controller for a video pushed to a connected TV device and keeps it in
 * step with the shared VirtualControllerManager state. The class registers for several broadcast
 * actions; onReceive routes each action, and for the main one a "flag" extra, to a refresh method
 * that redraws part of the screen from the manager's PlayInfo. User taps go through onClick to
 * manager calls, detail screens or picker activities, and picker results come back through
 * onActivityResult and are applied 500 ms later on the main handler. onCreate must run before
 * createView, and createView before init, because the view lookups need the activity and the
 * listeners need the views. Volume lives in two scales at once: curVolume and maxVolume count
 * local stream steps, while PlayInfo.volume is a 0..100 percentage.
 */
package com.youku.tv.assistant.ui.virtualcontroller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Profile;
import com.baseproject.volley.VolleyError;
import com.baseproject.volley.toolbox.ImageLoader;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.ShowManager;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.manager.VirtualControllerManager.PlayInfo;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.models.VideoUrlBean;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.activitys.SimpleGestureControllerActivity;
import com.youku.tv.assistant.ui.activitys.virtualplayer.SelectEpisodeActivity;
import com.youku.tv.assistant.ui.activitys.virtualplayer.SelectLanguageActivity;
import com.youku.tv.assistant.ui.activitys.virtualplayer.SelectResolutionActivity;
import com.youku.tv.assistant.ui.adapters.ArrayViewPagerAdapter;
import com.youku.tv.assistant.ui.adapters.detail.EpisodeAdapter;
import com.youku.tv.assistant.ui.adapters.detail.MultiEpisodeAdapter;
import com.youku.tv.assistant.ui.adapters.detail.SingleEpisodeAdapter;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;
import com.youku.tv.assistant.ui.fragmnets.BaseFragment;
import com.youku.tv.assistant.ui.fragmnets.detail.EpisodeFragment;
import com.youku.tv.assistant.ui.viewsupport.CircleImageView;
import com.youku.tv.assistant.ui.viewsupport.VerticalSeekBar;
import com.youku.tv.assistant.utils.DimenUtils;
import com.youku.tv.assistant.utils.IntentHelper;
import com.youku.tv.assistant.utils.PopupHelper;
import com.youku.tv.assistant.utils.StringUtils;
import com.youku.tv.assistant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

/**
 * 虚拟遥控器页面
 */
public class PlayVirtualControllerPage extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = PlayVirtualControllerPage.class
			.getSimpleName();

	/**
	 * Tag under which showOrHidePlayEpisode adds the episode fragment into
	 * R.id.layout_playepisode.
	 */
	public static final String EPISODE_TAG = PlayVirtualControllerPage.class.getSimpleName() + "_EPISODE";

	/**
	 * Set once in onCreate. It is the context for inflation, toasts, intents and popups throughout
	 * the class.
	 */
	private BaseActivity activity;
	/**
	 * Cached singleton whose PlayInfo is read for play state, position, duration, volume and show
	 * data.
	 */
	private VirtualControllerManager virtualControllerManager;

	/**
	 * First-use hint. notifyToPlay shows it while the first-play setting is still set, and a tap
	 * hides it and clears that setting.
	 */
	private View viewNewGuide;
	/**
	 * Holds the episode fragment. It switches between VISIBLE and INVISIBLE, so it keeps its space
	 * while hidden.
	 */
	private LinearLayout layoutEpisode;
	private ImageView ivCloseEpisode;

	private TextView tvOpenDevices;
	private View layoutDownArrow;
	private View layoutRightArrow;
	/**
	 * Entry to the gesture controller. setConnectionName shows it only when the connected device
	 * reports remote nodes.
	 */
	private View layoutGesture;

	private TextView tvMainTitle;

	private CircleImageView civPicture;
	private ProgressBar circleProgressBar;
	private Button btnAddPlaylist; // Add/Remove Name Button(add || remove)
	private Button btnSeeDetail;
	private TextView tvPublishTime;
	private TextView tvPlayfreq;

	private TextView tvVideoType;
	private TextView tvVideoArea;
	private TextView tvPrompt;
	private ImageView ivVolume;
	private ImageView ivPlayOrPause;
	private Button ivMode;
	private Button btn_language;
	private ImageView ivNext;
	private Button ivEpisode;

	private SeekBar seekBarCurrTime;
	private TextView tvTotalTime;
	private TextView tvCurrTime;

	/**
	 * The next five arrays each hold six entries. Index i names the same recommend cell in all of
	 * them: 0 to 2 are the first row, left to right, and 3 to 5 are the second row.
	 */
	private TextView[] recommendsClick;
	private NetworkImageView[] recommends;
	private TextView[] tvRecommendTitles;
	private TextView[] tvRecommendScore;
	private TextView[] tvEpisodes;

	private ViewPager viewPager;
	private LinearLayout layoutIndicator;

	private Button btnFluency;
	private Button btnHigh;
	private Button btnHD2;
	/**
	 * The last non-empty language code from an update-language broadcast. onActivityResult
	 * compares a picked code with it to set isDefaultLanguage.
	 */
	private String defLangCode;
	private String curLanguageCode;
	/**
	 * Sent to the language picker, and compared with the picker's result so that choosing the
	 * current language again neither replays nor relabels.
	 */
	private String curLanguageName;

	private int recommendItemWidth; // 推荐Item宽
	private int recommendItemHeight; // 推荐Item高

	/**
	 * One field shared by the volume popup and the clarity popup. A new window is built only when
	 * none is currently showing.
	 */
	private PopupWindow popupWindow;
	/**
	 * Replaced by createEpisodeAdapter, or taken from an EpisodeFragment in onReceive and
	 * notifyToPlay. It is the adapter that later video lists are fed into.
	 */
	private EpisodeAdapter episodeAdapter;
	private EpisodeFragment episodeFragment;

	private ImageLoader imageLoader;

	/**
	 * Writes into formatBuilder. formatTime empties the builder before each use, so one pair
	 * serves all calls and each result is a fresh String.
	 */
	private Formatter formatter;
	private StringBuilder formatBuilder;
	/**
	 * Push-failure panel on the first pager page. While it is shown, clickCirclePoster only
	 * toggles the poster darkening and leaves the info views alone.
	 */
	private RelativeLayout error_layout = null;
	private Button btnRetry = null;
	private LinearLayout layoutPlayView;
	/**
	 * First points at the bar in the page layout. showVolumePopupWindow replaces it with the
	 * popup's bar each time it builds a popup, and only that bar gets the change listener.
	 */
	private VerticalSeekBar seekBarVolume;

	private AudioManager audioManager;
	/**
	 * Largest local music-stream step, read in onCreate. Every step-to-percentage conversion
	 * divides by it.
	 */
	private int maxVolume = 0;
	/**
	 * Current local step, 0..maxVolume. It starts at the device's music stream level and then
	 * follows the remote level, the volume keys and the volume bar.
	 */
	private int curVolume = 0;

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			View view, Bundle savedInstanceState) {
		// Finds every view and fills it from the manager's current state. initListeners later
		// depends on these fields being set.
		setupViews(view);
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_virtual_player_page;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		// Attaches click listeners to the views found in createView, so createView has to run
		// first.
		initListeners();
	}

	/**
	 * One dispatcher for every clickable view, matched by identity. The retry button is matched by
	 * id and the gesture entry last. Request codes 100 and 101 pair with the branches in
	 * onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(viewNewGuide)) {
			refreshNewGuideView();
		} else if (v.equals(ivVolume)) {
			clickVolumeButton();
		} else if (v.equals(layoutRightArrow)) {
			IntentHelper.openDeviceSearch(activity);
		} else if (v.equals(layoutDownArrow)) {
			activity.collapsePanel();
		} else if (v.equals(ivPlayOrPause)) {
			clickPlayOrPauseButton();
		} else if (v.equals(ivMode)) {
			//引入分辨率列表
			if(VirtualControllerManager.getInstance().getVideoUrlBean() != null){
				// Request code 100 returns a resolution label. The current button text goes along
				// so the picker knows the active clarity.
				Intent intent = new Intent();
				intent.putExtra("extra_video_clarity", ivMode.getText());
				intent.setClass(getActivity(), SelectResolutionActivity.class);
				startActivityForResult(intent, 100);
			} else {
				Logger.d(TAG, "videoUrl is null");
			}
		} else if (v.equals(btn_language)) {
			// Request code 101 returns a language name, code and video id. These are handled in
			// onActivityResult.
			Intent intent = new Intent();
			intent.setClass(getActivity(), SelectLanguageActivity.class);
			intent.putExtra("extra_video_language", curLanguageName);
			startActivityForResult(intent, 101);
		} else if (v.equals(ivNext)) {
			clickNextButton();
		} else if (v.equals(civPicture)) {
			clickCirclePoster();
		} else if (v.equals(btnAddPlaylist)) {
			clickAddPlayList();
		} else if (v.equals(btnSeeDetail)) {

			// The detail screen opens only when a PlayInfoBean is present; otherwise the tap does
			// nothing.
			PlayInfoBean playInfoBean = virtualControllerManager.getPlayInfo().playInfoBean;
			if(playInfoBean != null){// Click see details button.
				IntentHelper.openDetail(activity,playInfoBean.showid,playInfoBean.showname);
			}
		} else if (v.equals(ivEpisode)) {
			showPlayEpisode();
		} else if (v.equals(ivCloseEpisode)) {
			showOrHidePlayEpisode(false);
		} else if (v.equals(recommendsClick[0])) {
			clickRecommends(0);
		} else if (v.equals(recommendsClick[1])) {
			clickRecommends(1);
		} else if (v.equals(recommendsClick[2])) {
			clickRecommends(2);
		} else if (v.equals(recommendsClick[3])) {
			clickRecommends(3);
		} else if (v.equals(recommendsClick[4])) {
			clickRecommends(4);
		} else if (v.equals(recommendsClick[5])) {
			clickRecommends(5);
		} else if (v.getId() == R.id.btnRetry){
			// Retry pushes the current bean again through the playlist manager and hides the error
			// panel straight away, without waiting for the result.
			PlayListManager.getInstance().playWithDefault(virtualControllerManager.getPlayInfo().playInfoBean);
			showPushingErrorLayout(false);
		} else if (layoutGesture.equals(v)) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SimpleGestureControllerActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle data) {
		// The main action carries a "flag" extra naming which part of the UI to refresh. Nothing
		// happens without extras or before the manager is cached. The playlist and language
		// branches further down read data directly, so those broadcasts are expected to carry
		// extras.
		if (action.equals("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER")) {
			if (data != null && virtualControllerManager != null) {
				PlayInfoBean playInfoBean = virtualControllerManager.getPlayInfo().playInfoBean;
				String flag = data.getString("flag");
				Logger.d(TAG, "onReceive(), flag = " + flag);
				if ("ui_recommend".equals(flag)) {
					refreshRecommends(virtualControllerManager
							.getRecommendList());
				} else if ("ui_circle_poster_default"
						.equals(flag)) {
					refreshCirclePosterDefault();
				} else if ("ui_poster".equals(flag)) {
					String showId = data.getString("show_id");
					refreshCirclePoster(showId);
				} else if ("ui_blur_bg".equals(flag)) {
					String showId = data.getString("show_id");
					refreshBlurPoster(showId);
				} else if ("ui_no_play_next".equals(flag)) {
					ToastUtils.showLong(activity, R.string.common_no_next);
				} else if ("ui_no_play_pre".equals(flag)) {
					ToastUtils.showLong(activity, R.string.common_no_pre);
				} else if ("ui_duration".equals(flag)) {
					refreshDuration();
				} else if ("ui_position".equals(flag)) {
					refreshPosition(virtualControllerManager.getPlayInfo().currentPosition);
				} else if ("ui_play_or_pause".equals(flag)) {
					refreshPlayOrPause();
				} else if ("ui_push_start".equals(flag)) {
					String videoTitle = "";
					if(virtualControllerManager != null){
						// Falls back to the "unknown" label when the manager has no title yet.
						videoTitle = virtualControllerManager.getPlayInfo().videoTitle == null?getString(R.string.label_unknow):virtualControllerManager.getPlayInfo().videoTitle;
          				tvMainTitle.setText(videoTitle);

					} 
					showPushingErrorLayout(false);
				} else if ("ui_dlna_start_play".equals(flag)) {
					// Playback has started on the device. notifyToPlay enables the controls and
					// switches the poster to its plain state.
					notifyToPlay(playInfoBean);
				} else if ("ui_dlna_stop_play".equals(flag)) {
					// The icon is refreshed first, then every control is disabled until the next
					// start.
					refreshPlayOrPause();
					enableController(false);
				} else if ("ui_controller_default".equals(flag)) {
					// Loading state: spinner, poster info and prompt shown, info texts reset,
					// playlist label recomputed, and the title replaced by the loading text.
					circleProgressBar.setVisibility(View.VISIBLE);
					virtualControllerManager.setShowCircleImgInfo(true);
					showOrHidePosterInfo(
							virtualControllerManager.isShowCircleImgInfo());
					tvPrompt.setVisibility(View.VISIBLE);
					refreshPosterInfos();
					refreshAddPlaylistButton();
					if(tvMainTitle!=null)
					    tvMainTitle.setText(R.string.common_empty_loading_text);
				} else if ("ui_volume_mute_or_ok".equals(flag)) {
					refreshVolumeIcon();
				} else if ("ui_current_clarity".equals(flag)) {
					// The value is a string resource id. refreshCurrentClarity passes it to
					// getString for the button label.
					int clarity = data.getInt("clarity");
					refreshCurrentClarity(clarity);
				} else if ("ui_video_id_prepared".equals(flag)) {
					// A new video is ready, so the progress bar and current-time text go back to
					// zero.
					refreshProgressPosition();
				} else if ("ui_close_episode_layout".equals(flag)) {
					showOrHidePlayEpisode(false);
				} else if ("ui_invalid_video".equals(flag)) {
					String tips = data.getString("data");
					ToastUtils.showLong(activity, tips);
				}
			}
		} else if (action.equals("ACTION_VIDEO_LIST")) {
			if (data != null) {
				String showId = data
						.getString("show_id");
				// Applied only when the list is for the show now playing and an episode fragment
				// with an adapter exists. The ACTION_SHOW_INFO branch below does the same work.
				if (virtualControllerManager.getPlayInfo() != null && showId != null
						&&showId.equals(virtualControllerManager.getPlayInfo().showId)) {
					if (episodeFragment != null) {
						episodeAdapter = episodeFragment.getAdapter();
						if (episodeAdapter != null) {
							episodeAdapter.setFromPage(EpisodeAdapter.PageSource.VIRTUAL_CONTROLLER_PAGE);
							episodeAdapter.setData(ShowManager.getInstance()
									.getVideoList(showId));
						}
					}
				}
			}
		} else if (action.equals("ACTION_SHOW_INFO")) {
			if (data != null) {
				String showId = data
						.getString("show_id");
				if (virtualControllerManager.getPlayInfo() != null && showId != null
						&&showId.equals(virtualControllerManager.getPlayInfo().showId)) {
					if (episodeFragment != null) {
						episodeAdapter = episodeFragment.getAdapter();
						if (episodeAdapter != null) {
							episodeAdapter.setFromPage(EpisodeAdapter.PageSource.VIRTUAL_CONTROLLER_PAGE);
							episodeAdapter.setData(ShowManager.getInstance()
									.getVideoList(showId));
						}
					}
				}
			}
		} else if (action.equals("ACTION_MULTISCREN_DLNA_CONNECTION_CHANGE")) {
			// Either connection event relabels the device name and rechecks whether gesture
			// control is offered.
			setConnectionName();
		} else if ("ACTION_MULTISCREN_SERVICE_UPDATE"
				.equals(action)) {
			setConnectionName();
		} else if ("ACTION_ON_PLAYLIST_CHANGED"
				.equals(action)) {
			String showId = data.getString("show_id");
			PlayInfoBean playInfoBean = virtualControllerManager.getPlayInfo().playInfoBean;
			// The playlist label is recomputed only when the change concerns the show now playing.
			if (playInfoBean != null && playInfoBean.showid != null
					&& playInfoBean.showid.equals(showId)) {
				refreshAddPlaylistButton();
			}
		} else if ("ACTION_PUSH_ERROR".equals(action)){
			Logger.d(TAG, "onreceive , Const.NOTIFY_ACTION.ACTION_PUSH_ERROR");
			showPushingErrorLayout(true);
		} else if ("ACTION_GET_VOLUME".equals(action)) {
			Logger.d(TAG, "onreceive , Const.NOTIFY_ACTION.ACTION_GET_VOLUME");
			// The remote percentage is converted back to the nearest local step. For example, 53
			// with a maximum of 15 gives 8 (7.95), so later key presses start from the remote level.
			curVolume = (virtualControllerManager.getPlayInfo().volume * maxVolume + 50) / 100;
			virtualControllerManager.notifyUpdateVolumeMuteOrOK();
		} else if ("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER_UPDATE_LANGUAGE".equals(action)) {
			// 更新语言显示信息
			curLanguageCode = data
					.getString("LANGUAGE_CODE");
			if (curLanguageCode !=null && !"".equals(curLanguageCode)) {
				// A null or empty code leaves the default language unchanged; any other code
				// becomes the new default.
				defLangCode = curLanguageCode; // 默认语言是当前的语言
			}
			Log.d(TAG, "====ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER_UPDATE_LANGUAGE, curLanguageCode = " + curLanguageCode);
			curLanguageName = data
					.getString("LANGUAGE_NAME");
			// With no name the button falls back to the generic language title.
			if (curLanguageName != null) {
				btn_language.setText(curLanguageName);
			} else {
				btn_language.setText(R.string.play_controller_title_language);
			}
		}
	}

	/**
	 * Acts only while the hint is visible. Clearing the setting keeps notifyToPlay from showing
	 * the hint again.
	 */
	public void refreshNewGuideView() {
		if (viewNewGuide != null && viewNewGuide.isShown()) {
			viewNewGuide.setVisibility(View.GONE);
			AppContext2.getInstance().settings.setFirstPlayVideoInVirtualController(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Work done here comes before any view exists: the host activity, the manager, the image
		// loader, the time formatter and the local volume scale.
		activity = (BaseActivity) getActivity();
		virtualControllerManager = VirtualControllerManager.getInstance();
		imageLoader = Profile.getImageLoader();
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// maxVolume is later used as a divisor in onKeyDownInFragment and as a multiplier in the
		// percentage-to-step conversions.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter iFilter) {
		// Every action added here has a branch in onReceive. A new branch there also needs its
		// action here, or the filter never lets it through.
		iFilter.addAction("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER");
		iFilter.addAction("ACTION_VIDEO_LIST");
		iFilter.addAction("ACTION_SHOW_INFO");
		iFilter.addAction("ACTION_MULTISCREN_DLNA_CONNECTION_CHANGE");
		iFilter.addAction("ACTION_ON_PLAYLIST_CHANGED");
		iFilter.addAction("ACTION_MULTISCREN_SERVICE_UPDATE");
		iFilter.addAction("ACTION_PUSH_ERROR");
		iFilter.addAction("ACTION_GET_VOLUME");
		iFilter.addAction("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER_UPDATE_LANGUAGE");
	}

	/**
	 * The pager children come first because initValuesForUI writes to the poster and info views
	 * that live inside them. The controls are disabled before initValuesForUI so that it can
	 * enable them again once a duration is known.
	 */
	private void setupViews(View view) {

		viewNewGuide = view.findViewById(R.id.new_guid);  
		layoutEpisode = (LinearLayout) view.findViewById(R.id.layout_episode);
		ivCloseEpisode = (ImageView) view.findViewById(R.id.btn_close);

		layoutPlayView = (LinearLayout) view.findViewById(R.id.layout_playview);
		setupViewPagerAndChildren(view);

		layoutIndicator = (LinearLayout) view
				.findViewById(R.id.view_indicator);

		layoutDownArrow = view.findViewById(R.id.layout_down_arrow);
		layoutRightArrow = view.findViewById(R.id.layout_right_arrow);
		tvOpenDevices = (TextView) view.findViewById(R.id.tv_connect_device);

		tvMainTitle = (TextView) view.findViewById(R.id.txt_main_title);
		
		ivVolume = (ImageView) view.findViewById(R.id.btn_volume);
		ivPlayOrPause = (ImageView) view.findViewById(R.id.btn_play);
		ivMode = (Button) view.findViewById(R.id.btn_mode);
		btn_language = (Button) view.findViewById(R.id.btn_language);
		ivNext = (ImageView) view.findViewById(R.id.btn_next);
		ivEpisode = (Button) view.findViewById(R.id.btn_list);

		seekBarCurrTime = (SeekBar) view.findViewById(R.id.seek_bar_progress); // Show:
																				// current
																				// video
																				// play
																				// process.
		seekBarVolume = (VerticalSeekBar) view.findViewById(R.id.verticalSeekBar);
		
		tvTotalTime = (TextView) view.findViewById(R.id.txt_total_time);
		tvCurrTime = (TextView) view.findViewById(R.id.txt_current_time);

		layoutGesture = view.findViewById(R.id.gesture_control_layout);

		enableController(false);
		initValuesForUI();
	}

	/**
	 * Inflates the two pager pages with no parent. Page one holds the round poster, the info
	 * texts, the playlist and detail buttons, and the error panel; page two holds the six
	 * recommend cells.
	 */
	private void setupViewPagerAndChildren(View root) {
		viewPager = (ViewPager) root.findViewById(R.id.view_viewpager);

		ArrayList<View> pageViews = new ArrayList<View>();
		//画面1块
		View 画面1块 = LayoutInflater.from(activity).inflate(R.layout.layout_virtual_player_page_flip_01, null);
		//画面2快
		View 画面2块 = LayoutInflater.from(activity).inflate(R.layout.layout_virtual_player_page_flip_02, null);
		pageViews.add(画面1块);
		pageViews.add(画面2块);

		ArrayViewPagerAdapter adapter = new ArrayViewPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		// Page changes only move the highlight in the indicator row.
		viewPager.setOnPageChangeListener(pageChangeListener);

		civPicture = (CircleImageView) 画面1块.findViewById(R.id.profile_image);
		circleProgressBar = (ProgressBar) 画面1块.findViewById(R.id.circleProgressBar);
		btnAddPlaylist = (Button) 画面1块.findViewById(R.id.btnAddPlayList);
		btnSeeDetail = (Button) 画面1块.findViewById(R.id.btnToDeatil);
		tvPublishTime = (TextView) 画面1块.findViewById(R.id.publishTime);
		tvPlayfreq = (TextView) 画面1块.findViewById(R.id.tv_playfreq);
		tvVideoType = (TextView) 画面1块.findViewById(R.id.type);
		tvVideoArea = (TextView) 画面1块.findViewById(R.id.area);
		tvPrompt = (TextView) 画面1块.findViewById(R.id.tvPrompt);
		error_layout  = (RelativeLayout) 画面1块.findViewById(R.id.error_layout);
		btnRetry = (Button) 画面1块.findViewById(R.id.btnRetry);
		initRecommondUI(画面2块);
	}

	/**
	 * Sizes the recommend cells to three per row. For example, a screen 1080 px wide with 60 dp
	 * giving 180 px of padding yields width (1080-180)/3 = 300 and height 300/2*3 = 450. The
	 * halving is integer division, so a width of 301 also gives 450.
	 */
	private void initRecommondUI(View 画面2块) {
		int screenWidth = DimenUtils.getScreenSize(activity).getWidth();
		int padding = DimenUtils.dpToPx(activity, 60.0F);
		recommendItemWidth = (screenWidth - padding) / 3;
		recommendItemHeight = recommendItemWidth / 2 * 3;
		//2行
		View item_show_list_info_left_layout_row1 = 画面2块.findViewById(R.id.item_show_list_info_left_layout_row1);
		View item_show_list_info_middle_layout_row1 = 画面2块.findViewById(R.id.item_show_list_info_middle_layout_row1);
		View item_show_list_info_right_layout_row1 = 画面2块.findViewById(R.id.item_show_list_info_right_layout_row1);
		View item_show_list_info_left_layout_row2 = 画面2块.findViewById(R.id.item_show_list_info_left_layout_row2);
		View item_show_list_info_middle_layout_row2 = 画面2块.findViewById(R.id.item_show_list_info_middle_layout_row2);
		View item_show_list_info_right_layout_row2 = 画面2块.findViewById(R.id.item_show_list_info_right_layout_row2);

		//6个view
		View layout_virtual_player_page_flip_02_item_root1 = item_show_list_info_left_layout_row1
				.findViewById(R.id.layout_virtual_player_page_flip_02_item_root);
		View layout_virtual_player_page_flip_02_item_root2 = item_show_list_info_middle_layout_row1
				.findViewById(R.id.layout_virtual_player_page_flip_02_item_root);
		View layout_virtual_player_page_flip_02_item_root3 = item_show_list_info_right_layout_row1
				.findViewById(R.id.layout_virtual_player_page_flip_02_item_root);
		View layout_virtual_player_page_flip_02_item_root4 = item_show_list_info_left_layout_row2
				.findViewById(R.id.layout_virtual_player_page_flip_02_item_root);
		View layout_virtual_player_page_flip_02_item_root5 = item_show_list_info_middle_layout_row2
				.findViewById(R.id.layout_virtual_player_page_flip_02_item_root);
		View layout_virtual_player_page_flip_02_item_root6 = item_show_list_info_right_layout_row2
				.findViewById(R.id.layout_virtual_player_page_flip_02_item_root);
		//所有6个view
		View[] layout_virtual_player_page_flip_02_item_roots = {
				/* 第1行 */layout_virtual_player_page_flip_02_item_root1,
				layout_virtual_player_page_flip_02_item_root2,
				layout_virtual_player_page_flip_02_item_root3,
				/* 第2行 */layout_virtual_player_page_flip_02_item_root4,
				layout_virtual_player_page_flip_02_item_root5,
				layout_virtual_player_page_flip_02_item_root6 };
		//所有6个imageView
		recommends = new NetworkImageView[6];
		recommends[0] = (NetworkImageView) item_show_list_info_left_layout_row1
				.findViewById(R.id.iv_recommend01);
		recommends[1] = (NetworkImageView) item_show_list_info_middle_layout_row1
				.findViewById(R.id.iv_recommend01);
		recommends[2] = (NetworkImageView) item_show_list_info_right_layout_row1
				.findViewById(R.id.iv_recommend01);
		recommends[3] = (NetworkImageView) item_show_list_info_left_layout_row2
				.findViewById(R.id.iv_recommend01);
		recommends[4] = (NetworkImageView) item_show_list_info_middle_layout_row2
				.findViewById(R.id.iv_recommend01);
		recommends[5] = (NetworkImageView) item_show_list_info_right_layout_row2
				.findViewById(R.id.iv_recommend01);
		//所有点击事件
		recommendsClick = new TextView[6];
		recommendsClick[0] = (TextView) item_show_list_info_left_layout_row1
				.findViewById(R.id.tv_recommend01_click);
		recommendsClick[1] = (TextView) item_show_list_info_middle_layout_row1
				.findViewById(R.id.tv_recommend01_click);
		recommendsClick[2] = (TextView) item_show_list_info_right_layout_row1
				.findViewById(R.id.tv_recommend01_click);
		recommendsClick[3] = (TextView) item_show_list_info_left_layout_row2
				.findViewById(R.id.tv_recommend01_click);
		recommendsClick[4] = (TextView) item_show_list_info_middle_layout_row2
				.findViewById(R.id.tv_recommend01_click);
		recommendsClick[5] = (TextView) item_show_list_info_right_layout_row2
				.findViewById(R.id.tv_recommend01_click);

		//所有标题
		tvRecommendTitles = new TextView[6];
		tvRecommendTitles[0] = (TextView) item_show_list_info_left_layout_row1
				.findViewById(R.id.tv_recommend_title01);
		tvRecommendTitles[1] = (TextView) item_show_list_info_middle_layout_row1
				.findViewById(R.id.tv_recommend_title01);
		tvRecommendTitles[2] = (TextView) item_show_list_info_right_layout_row1
				.findViewById(R.id.tv_recommend_title01);
		tvRecommendTitles[3] = (TextView) item_show_list_info_left_layout_row2
				.findViewById(R.id.tv_recommend_title01);
		tvRecommendTitles[4] = (TextView) item_show_list_info_middle_layout_row2
				.findViewById(R.id.tv_recommend_title01);
		tvRecommendTitles[5] = (TextView) item_show_list_info_right_layout_row2
				.findViewById(R.id.tv_recommend_title01);

		//所有得分
		tvRecommendScore = new TextView[6];
		tvRecommendScore[0] = (TextView) item_show_list_info_left_layout_row1
				.findViewById(R.id.tv_recommend_score01);
		tvRecommendScore[1] = (TextView) item_show_list_info_middle_layout_row1
				.findViewById(R.id.tv_recommend_score01);
		tvRecommendScore[2] = (TextView) item_show_list_info_right_layout_row1
				.findViewById(R.id.tv_recommend_score01);
		tvRecommendScore[3] = (TextView) item_show_list_info_left_layout_row2
				.findViewById(R.id.tv_recommend_score01);
		tvRecommendScore[4] = (TextView) item_show_list_info_middle_layout_row2
				.findViewById(R.id.tv_recommend_score01);
		tvRecommendScore[5] = (TextView) item_show_list_info_right_layout_row2
				.findViewById(R.id.tv_recommend_score01);

		//所有6集数
		tvEpisodes = new TextView[6];
		tvEpisodes[0] = (TextView) item_show_list_info_left_layout_row1
				.findViewById(R.id.tv_episode1);
		tvEpisodes[1] = (TextView) item_show_list_info_middle_layout_row1
				.findViewById(R.id.tv_episode1);
		tvEpisodes[2] = (TextView) item_show_list_info_right_layout_row1
				.findViewById(R.id.tv_episode1);
		tvEpisodes[3] = (TextView) item_show_list_info_left_layout_row2
				.findViewById(R.id.tv_episode1);
		tvEpisodes[4] = (TextView) item_show_list_info_middle_layout_row2
				.findViewById(R.id.tv_episode1);
		tvEpisodes[5] = (TextView) item_show_list_info_right_layout_row2
				.findViewById(R.id.tv_episode1);

		//重新设置view宽度
		for (int i = 0; i < layout_virtual_player_page_flip_02_item_roots.length; i++) {
			if (layout_virtual_player_page_flip_02_item_roots[i].getLayoutParams().width != recommendItemWidth) {
				layout_virtual_player_page_flip_02_item_roots[i].getLayoutParams().width = recommendItemWidth;
			}
		}
		//重新设置posterView宽高
		for (int i = 0; i < recommends.length; i++) {
			if (recommends[i].getLayoutParams().width != recommendItemWidth) {
				recommends[i].getLayoutParams().width = recommendItemWidth;
			}
			if (recommends[i].getLayoutParams().height != recommendItemHeight) {
				recommends[i].getLayoutParams().height = recommendItemHeight;
			}
		}
	}

	/**
	 * Shared by the progress bar and the popup volume bar. Each callback tells them apart by
	 * identity.
	 */
	private final SeekBar.OnSeekBarChangeListener playOrVolumnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		private int volumeBeforeDrag = -1;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			if (seekBar.equals(seekBarCurrTime)) {
			} else if (seekBar.equals(seekBarVolume)) {
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			if (seekBar.equals(seekBarCurrTime)) {
				PlayInfo playInfo = virtualControllerManager.getPlayInfo();
				if (playInfo != null && playInfo.duration == 0) {
					return;
				}
			} else if (seekBar.equals(seekBarVolume)) {
				volumeBeforeDrag = virtualControllerManager.getPlayInfo().volume;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			PlayInfo playInfo = virtualControllerManager.getPlayInfo();
			// Seeking is ignored until a duration is known. The bar's max comes from
			// refreshDuration, so progress is in the same unit as duration.
			if (seekBar.equals(seekBarCurrTime)) {
				if (playInfo == null || playInfo.duration == 0) {
					return;
				}

				int newPosition = seekBar.getProgress();
				// The manager gets the new position, and the local time text and bar update at
				// once rather than waiting for the next position broadcast.
				virtualControllerManager.seekTo(newPosition);

				refreshPosition(newPosition);
			} else if (seekBar.equals(seekBarVolume)) {
				// The bar's progress becomes the remote percentage directly.
				playInfo.volume = seekBar.getProgress();
				// The volume bar runs 0..100 (its max is set in showVolumePopupWindow). The value
				// is stored as the remote percentage and also as the nearest local step: progress 50
				// with a maximum of 15 gives step 8 (7.5).
				curVolume = (seekBar.getProgress() * maxVolume + 50) / 100;
				virtualControllerManager.setVolumn(playInfo.volume);
				virtualControllerManager.notifyUpdateVolumeMuteOrOK();
			}
		}
	};
	
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Relies on the pager position matching the child index in the indicator row.
			switchIndicatorImage(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	

	/**
	 * Does nothing when the button already shows the chosen label. Otherwise the resource id is
	 * mapped to a clarity key through the manager's clarity map, the switch is requested, and the
	 * button is relabelled from the clarity PlayInfo then holds.
	 */
	private void selectVideoResulution(int resourceId) {
		if (!ivMode.getText().toString().equals(getResources().getString(resourceId))) {
			virtualControllerManager.switchVideoClarity(virtualControllerManager.getClarityMap().getKey(resourceId));
			ivMode.setText(virtualControllerManager.getPlayInfo().clarity);
			virtualControllerManager.setSwitchVideoQuality(getResources().getString(resourceId));
		}
	}
	
	/**
	 * Shows the connected DLNA service name and hides the gesture entry unless the connected
	 * device has remote nodes.
	 */
	private void setConnectionName() {
		String connectDeviceName = DeviceConnectionManager.getInstance()
				.getConnectedDlnaServiceName();
		tvOpenDevices.setText(connectDeviceName);
		TargetDevice device = DeviceConnectionManager.getInstance()
				.getConnectedDevice();
		if (device != null && device.hasRemoteNodes()) {
			layoutGesture.setVisibility(View.VISIBLE);
		} else {
			layoutGesture.setVisibility(View.GONE);
		}
	}

	/**
	 * Every indicator child is cast to ImageView. The selected index gets the large icon and all
	 * others the small one.
	 */
	private void switchIndicatorImage(int position) {
		if (layoutIndicator != null) {
			int childCount = layoutIndicator.getChildCount();
			for (int index = 0; index < childCount; index++) {
				if(index != position){
					((ImageView) layoutIndicator.getChildAt(index)).setImageResource(R.drawable.icon_virtual_controller_xiao);
				}else {
					((ImageView) layoutIndicator.getChildAt(index)).setImageResource(R.drawable.icon_virtual_controlller_da);
				}
			}
		}
	}

	/**
	 * 显示单集电视剧 或 动漫 选集界面
	 */
	private void showPlayEpisode() {
		// The picker opens only when show info for the current show is cached. No extras are
		// passed with the intent.
		PlayInfoBean playInfoBean = virtualControllerManager
				.getPlayInfo().playInfoBean;
		if (playInfoBean != null) {
			ShowInfo showInfo = ShowManager.getInstance().getShowInfo(playInfoBean.showid);
			if (showInfo != null) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), SelectEpisodeActivity.class);
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * 显示或隐藏选集框
	 * @param show
	 */
	private void showOrHidePlayEpisode(boolean show) {
		// Opening acts only while the panel is hidden. The fragment is created and added once,
		// later only shown again, while its adapter is rebuilt each time from the cached show
		// info. The panel becomes visible even when no show info is found.
		if (show) {
			if (layoutEpisode != null && !layoutEpisode.isShown()) {
				PlayInfoBean playInfoBean = virtualControllerManager
						.getPlayInfo().playInfoBean;
				if (playInfoBean != null) {
					ShowInfo showInfo = ShowManager.getInstance().getShowInfo(
							playInfoBean.showid);
					if (showInfo != null) {
						if (episodeFragment == null) {
							episodeFragment = new EpisodeFragment();
							addNewFragment(episodeFragment, R.id.layout_playepisode, EPISODE_TAG, false);
						} else {
							showFragment(episodeFragment, false);
						}
						episodeFragment
								.setTitle(getString(R.string.common_select_list));
						episodeFragment.setShowInfo(showInfo);
						createEpisodeAdapter(showInfo);
						episodeFragment.setAdapter(episodeAdapter,EpisodeAdapter.PageSource.VIRTUAL_CONTROLLER_PAGE);
						if (episodeAdapter != null) {
							episodeAdapter.setData(ShowManager.getInstance()
									.getVideoList(playInfoBean.showid));
						}
					}
				}
				layoutEpisode.setVisibility(View.VISIBLE);
			}
		} else {
			// Closing hides the fragment and makes the panel INVISIBLE, so its layout space is
			// kept.
			if (layoutEpisode != null && layoutEpisode.isShown()) {
				hideFragment(episodeFragment, false);
				layoutEpisode.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void createEpisodeAdapter(ShowInfo showInfo) {
		// A category equal to the localized cartoon or teleplay label gets a MultiEpisodeAdapter;
		// any other category, including null, gets a SingleEpisodeAdapter.
		boolean isCartoon = false; // 是否是动漫
		boolean isTeleplay = false; // 是否是电视剧
		String cartoon = getResources().getString(R.string.common_cartoon);
		String teleplay = getResources().getString(R.string.common_teleplay);
		if (cartoon.equals(showInfo.showcategory)
				|| teleplay.equals(showInfo.showcategory)) {
			isCartoon = true;
			isTeleplay = true;
		}
		if (isCartoon || isTeleplay) {
			episodeAdapter = new MultiEpisodeAdapter(activity);
		} else {
			episodeAdapter = new SingleEpisodeAdapter(activity);
		}
		episodeAdapter.setShowInfo(showInfo);
	}

	/**
	 * Toggle play / pause.
	 */
	private void clickPlayOrPauseButton() {
		// When the manager reports neither paused nor playing, the tap does nothing.
		if (virtualControllerManager.isPause()) {
			virtualControllerManager.playOrStart();
		} else if (virtualControllerManager.isPlaying()) {
			virtualControllerManager.pause();
		}
	}

	/**
	 * 播放或暂停之后刷新按钮状态
	 */
	private void refreshPlayOrPause() {
		// The pause icon appears only while playing; paused and every other state show the play
		// icon.
		if (virtualControllerManager.isPause()) {
			ivPlayOrPause.setImageResource(R.drawable.button_virtual_controller_play);
		} else if (virtualControllerManager.isPlaying()) {
			ivPlayOrPause.setImageResource(R.drawable.button_virtual_controller_pause);
		} else {
			ivPlayOrPause.setImageResource(R.drawable.button_virtual_controller_play);
		}
	}

	/**
	 * Open Volume-Bar UI.
	 */
	private void clickVolumeButton() {
		showVolumePopupWindow();
	}

	/**
	 * 静音或取消静音界面刷新  
	 */
	private void refreshVolumeIcon() {
		// Any percentage above zero shows the normal icon. Zero and the unset value -1 both show
		// the mute icon.
		PlayInfo playInfo =  virtualControllerManager.getPlayInfo();
		if (playInfo != null) {
			if (playInfo.volume > 0) {
				ivVolume.setImageResource(R.drawable.button_virtual_controller_volume_ok);
			} else {
				ivVolume.setImageResource(R.drawable.button_virtual_controller_volume_mute);
			}
		}
	}


	/**
	 * Enables or disables every playback control together. Even when enabling, the language button
	 * stays off if the manager has no language list.
	 */
	private void enableController(boolean enable) {
		ivMode.setEnabled(enable);
		btn_language.setEnabled(enable);
		ivVolume.setEnabled(enable);
		ivPlayOrPause.setEnabled(enable);
		ivNext.setEnabled(enable);
		ivEpisode.setEnabled(enable);
		seekBarCurrTime.setEnabled(enable);
		tvCurrTime.setEnabled(enable);
		tvTotalTime.setEnabled(enable);
		
		if (enable) {
			if (virtualControllerManager.getCurLanguages() == null
					|| virtualControllerManager.getCurLanguages().size() == 0) {
				btn_language.setEnabled(false);
			}
		}
	}

	/**
	 * Refresh controller UI when playback starts.
	 */
	private void notifyToPlay(PlayInfoBean playInfoBean) {
		Log.d(TAG, "notifyToPlay() start");
		// Switches from the loading state to playing: spinner and prompt hidden, controls enabled,
		// pause icon shown, and poster info hidden by clearing the manager's flag.
		circleProgressBar.setVisibility(View.INVISIBLE);
		if(AppContext2.getInstance().settings.isFirstPlayVideoInVirtualController()){
			viewNewGuide.setVisibility(View.VISIBLE);
		}
		enableController(true);
		ivPlayOrPause
				.setImageResource(R.drawable.button_virtual_controller_pause);
		virtualControllerManager.setShowCircleImgInfo(false);
		showOrHidePosterInfo(virtualControllerManager
				.isShowCircleImgInfo());
		tvPrompt.setVisibility(View.INVISIBLE);
		if (playInfoBean != null) {
			ShowInfo showInfo = ShowManager.getInstance().getShowInfo(
					playInfoBean.showid);
			if (showInfo != null) {
				// This fragment is never added to a container. It only supplies an adapter, which
				// becomes episodeAdapter and is filled with the cached video list.
				EpisodeFragment fragment = new EpisodeFragment(); 
				fragment
						.setTitle(getString(R.string.common_select_list));
				fragment.setShowInfo(showInfo);
				episodeAdapter = fragment.getAdapter();
				if (episodeAdapter != null) {
					episodeAdapter.setFromPage(EpisodeAdapter.PageSource.VIRTUAL_CONTROLLER_PAGE);
					episodeAdapter.setData(ShowManager.getInstance()
							.getVideoList(playInfoBean.showid));
				}
			}
		}
		Log.d(TAG, "notifyToPlay() end");
	}

	/**
	 * current play duration refresh.
	 */
	private void refreshDuration() {
		// The duration sets the bar's max, so positions passed to refreshPosition and seekTo use
		// the same unit.
		int duration = virtualControllerManager.getPlayInfo().duration;
		String totalTime = formatTime(duration);
		tvTotalTime.setText(totalTime);
		seekBarCurrTime.setMax(duration);
	}

	/**
	 * Update current play position
	 * 
	 * @param position
	 */
	private void refreshPosition(int position) {
		String currTime = formatTime(position);
		tvCurrTime.setText(currTime);
		seekBarCurrTime.setProgress(position);
	}

	/**
	 * 作用：重置播放进度
	 */
	private void refreshProgressPosition() {
		// Each view is checked for null, because this runs from a broadcast that can arrive at any
		// point in the view's life.
		if(seekBarCurrTime != null) seekBarCurrTime.setProgress(0);
		if(tvCurrTime != null){
			String currTime = formatTime(0);
			tvCurrTime.setText(currTime);
		}
	}

	private void refreshCurrentClarity(int clarity) {	
		//高速、高清、超清 、1080P
		if(ivMode != null){
			ivMode.setText(getString(clarity));
		}
	}

	/**
	 * Refresh circle poster UI.
	 */
	private void refreshCirclePoster(String showId) {
		// Acts only when the broadcast names the show now playing. The image is fetched with the
		// show id itself as the loader key.
		if (virtualControllerManager.getPlayInfo() != null
				&& !TextUtils
						.isEmpty(virtualControllerManager.getPlayInfo().showId)
				&& virtualControllerManager.getPlayInfo().showId.equals(showId)) {

			Profile.getImageLoader().get(virtualControllerManager.getPlayInfo().showId,
					new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(
								ImageLoader.ImageContainer response, boolean isImmediate) {
							civPicture.setImageBitmap(response.getBitmap());
						}
					});
		}
	}

	private void refreshCirclePosterDefault() {
		if (civPicture != null) {
			civPicture.setImageResource(R.drawable.background_virtual_controller_circle_poster);
		}
		if (layoutPlayView != null) {
			layoutPlayView.setBackgroundResource(R.drawable.background_virtual_controller);
		}
	}

	private void refreshBlurPoster(String showId) {
		if (virtualControllerManager.getPlayInfo() != null
				&& !TextUtils
						.isEmpty(virtualControllerManager.getPlayInfo().showId)
				&& virtualControllerManager.getPlayInfo().showId.equals(showId)) {
			// The blur background uses the show id plus the flag text as its key, which keeps it
			// separate from the poster. initValuesForUI builds the same key.
			String url = virtualControllerManager.getPlayInfo().showId + "ui_blur_bg";
			Profile.getImageLoader().get(url, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					BitmapDrawable bDraw = new BitmapDrawable(getResources(), response.getBitmap());
					layoutPlayView.setBackgroundDrawable(bDraw);
				}
			});
		}
	}

	/**
	 * The label follows the manager's playlist membership for the current content.
	 */
	private void refreshAddPlaylistButton() {
		if (virtualControllerManager.isInPlayList()) {
			btnAddPlaylist.setText(getString(R.string.common_already_add_playlist));
		} else {
			btnAddPlaylist.setText(getString(R.string.common_add_playlist));
		}
	}

	/**
	 * Click add button: refresh button icon  add/remove: add || remove PlayList.
	 */
	private void clickAddPlayList() {
		// Toggles membership through the manager, then reads it back for the label rather than
		// assuming the toggle worked.
		virtualControllerManager.addOrRemovePlayList();
		refreshAddPlaylistButton();
	}

	/**
	 * Click Recomment item: ——> show detail page
	 * 
	 * @param postion
	 */
	private void clickRecommends(int postion) {
		if (virtualControllerManager.getRecommendList() == null)
			return;

		int count = virtualControllerManager.getRecommendList().size();
		int maxCount = 6;
		// Valid positions run up to the smaller of the list size and six. For example, with four
		// shows a tap on cell 5 gives a limit of 4 and is ignored.
		if ((postion < 0 || postion >= (count <= maxCount ? count : maxCount))) {
			return;
		}
		ShowInfo show = virtualControllerManager.getRecommendList().get(postion);
		if (show != null) {
			IntentHelper.openDetail(activity, show.showid, show.showname);
		}
	}

	private void showClarityPopupWindow() {
		if(popupWindow == null || !popupWindow.isShowing()) {
			View contentView = null;
			VideoUrlBean videoUrl = virtualControllerManager.getVideoUrlBean();
			if(videoUrl != null){
				// 支持超清或hd2
				if(videoUrl.isSupportHd2){
					contentView = LayoutInflater.from(activity).inflate(R.layout.layout_virtual_player_page_popup_clarity, null);
				} else if(videoUrl.isSupportMp4){	// 支持高清
					contentView = LayoutInflater.from(activity).inflate(R.layout.layout_virtual_player_page_popup_clarity2, null);
				} else if(videoUrl.isSupportFlv){   // 仅支持高速
					contentView = LayoutInflater.from(activity).inflate(R.layout.layout_virtual_player_page_popup_clarity3, null);
				}
				popupWindow = PopupHelper.createPopupWindow(activity, contentView, new PopupHelper.ActionPopupWindow.DismissListener() {
					@Override
					public void onDismiss() {
						ivMode.setBackgroundDrawable(null);
					}
				});
				PopupHelper.showAboveAnchor(popupWindow, contentView, ivMode, 0, -8);
				
				btnFluency = (Button) contentView.findViewById(R.id.btn_fluency);
				btnHigh = (Button) contentView.findViewById(R.id.btn_high);
				btnHD2 = (Button) contentView.findViewById(R.id.btn_hd2);
				
				btnFluency.setOnClickListener(this);
				btnHigh.setOnClickListener(this);
				btnHD2.setOnClickListener(this);
				
				if(!videoUrl.isSupportMp4){
					virtualControllerManager.getPlayInfo().clarity = R.string.common_clarity_fluency;
					ivMode.setText(virtualControllerManager.getPlayInfo().clarity);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
		// Request 100 maps the returned label back to a clarity string resource by comparing
		// localized texts. An unknown label becomes -1 and is skipped. A known one is applied
		// through selectVideoResulution after 500 ms on the main handler.
		if (requestCode == 100 && data != null) {
			int id = R.string.common_clarity_fluency;
			// A result that comes back without an intent, as when the picker ends before it sets
			// one, is skipped.
			String valueString = data.getStringExtra("Resolution");
			if(getResources().getString(R.string.common_clarity_fluency).equals(valueString)) {
				id = R.string.common_clarity_fluency;
			} else if (getResources().getString(R.string.common_clarity_high).equals(valueString)) {
				id = R.string.common_clarity_high;
			} else if (getResources().getString(R.string.common_clarity_hd2).equals(valueString)) {
				id = R.string.common_clarity_hd2;
			} else if (getResources().getString(R.string.common_clarity_1080p).equals(valueString)) {
				id = R.string.common_clarity_1080p;
			} else {
				id = -1;
			}
			if (id != -1) {
				final int resourceId = id;
				AppContext2.getInstance().mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						selectVideoResulution(resourceId);
					}
				}, 500);
			}
			
		} else if (requestCode == 101 && data != null) {
			String tempLanguageName = data.getStringExtra("extra_video_language");
			String tempLangCode = data.getStringExtra("EXTRA_VIDEO_LANGCODE");
			
			if(tempLanguageName != null && !tempLanguageName.equals(curLanguageName)) {
				curLanguageName = tempLanguageName;
				btn_language.setText(curLanguageName);
			
				if(tempLangCode != null) {
					if(!tempLangCode.equals(defLangCode)) {
						virtualControllerManager.isDefaultLanguage = false;
					} else {
						virtualControllerManager.isDefaultLanguage = true;
					}
				} else {
					Logger.d(TAG, "onActivityResult() tempLangCode is null");
				}
			
				final String videoId = data.getStringExtra("extra_video_id");
			
				AppContext2.getInstance().mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						virtualControllerManager.play(virtualControllerManager.getPlayInfo().playInfoBean, videoId);
					}
				}, 500);
			}
		}
		// The base class gets every result, whether or not a branch above handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Click next button
	 */
	private void clickNextButton() {
		// playNext runs on its own thread, outside the UI thread.
		new Thread() {
			@Override
			public void run() {
				virtualControllerManager.playNext();
			}
		}.start();
	}

	/**
	 * Show or hidden PossterInfo.
	 * 
	 * @param show
	 */
	public void showOrHidePosterInfo(boolean show) {
		// Showing also hides the error panel and darkens the poster behind the texts. Hiding uses
		// INVISIBLE so the page layout does not shift.
		if (show) {
			if(error_layout.isShown()) {
				error_layout.setVisibility(View.GONE);
			}
			civPicture.setImageViewDark(true);
			tvPublishTime.setVisibility(View.VISIBLE);
			tvPlayfreq.setVisibility(View.VISIBLE);
			tvVideoArea.setVisibility(View.VISIBLE);
			tvVideoType.setVisibility(View.VISIBLE);
			btnAddPlaylist.setVisibility(View.VISIBLE);
			btnSeeDetail.setVisibility(View.VISIBLE);
		} else {
			civPicture.setImageViewDark(false);
			tvPublishTime.setVisibility(View.INVISIBLE);
			tvPlayfreq.setVisibility(View.INVISIBLE);
			tvVideoArea.setVisibility(View.INVISIBLE);
			tvVideoType.setVisibility(View.INVISIBLE);
			btnAddPlaylist.setVisibility(View.INVISIBLE);
			btnSeeDetail.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Flips the manager's info flag. While the error panel is up only the darkening changes, so
	 * the error stays visible; otherwise the info views follow the new flag.
	 */
	private void clickCirclePoster() {
		boolean current = virtualControllerManager.isShowCircleImgInfo();
		virtualControllerManager.setShowCircleImgInfo(!current);
		
		if(error_layout.isShown()) {
			civPicture.setImageViewDark(!current);
		} else {
			showOrHidePosterInfo(virtualControllerManager
					.isShowCircleImgInfo());
		}
	}

	private void refreshRecommends(ArrayList<ShowInfo> mShowInfoList) {
		if(mShowInfoList == null || recommends == null || tvRecommendTitles == null || tvRecommendScore == null) return;
		
		// Fills at most six cells. Null entries and cells past the list size keep their earlier
		// content; with four shows, for example, cells 4 and 5 are not touched.
		int count = mShowInfoList.size() >= 6 ? 6 : mShowInfoList.size();
		for (int index = 0; index < count; index++) {
			ShowInfo show = mShowInfoList.get(index);
			if (show != null) {
				recommends[index].setImageUrl(show.show_vthumburl, imageLoader);
				tvRecommendTitles[index].setText(show.showname);
				tvRecommendScore[index].setText(StringUtils.buildSizedText(show.reputation,
						DimenUtils.spToPx(activity, 13.0F)));
				// The episode text is shown only when non-empty and is removed from layout
				// otherwise.
				if (!TextUtils.isEmpty(show.text_state)) {
					tvEpisodes[index].setText(show.text_state);
					tvEpisodes[index].setVisibility(View.VISIBLE);
				} else {
					tvEpisodes[index].setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Do initial pull down UI operation.
	 */
	private void initValuesForUI() {
		// Rebuilds the screen from manager state so a recreated view matches a session already in
		// progress. The controls are enabled only if a duration is known.
		setConnectionName();
		PlayInfo playInfo = virtualControllerManager.getPlayInfo();

		if (playInfo != null) {
			if (virtualControllerManager.isPlaying()) {
				ivPlayOrPause.setImageResource(R.drawable.button_virtual_controller_pause);
			} else {
				ivPlayOrPause.setImageResource(R.drawable.button_virtual_controller_play);
			}
			ivMode.setText(playInfo.clarity);
			if (playInfo.duration != 0) {
				refreshDuration();
				enableController(true);
			}
		}

		if (playInfo != null
				&& !TextUtils.isEmpty(virtualControllerManager.getPlayInfo().showId)) {
			// A cached recommend list is drawn at once. Otherwise one is requested, and the
			// "ui_recommend" flag in onReceive redraws the cells from the manager's list.
			ArrayList<ShowInfo> mRecommends = virtualControllerManager.getRecommendList();
			if (mRecommends != null && mRecommends.size() > 0) {
				refreshRecommends(mRecommends);
			}
			else 
				virtualControllerManager.requestRecommendList(virtualControllerManager
					.getPlayInfo().showId);
			
			//ui_blur_bg
			String fileName = virtualControllerManager.getPlayInfo().showId + "ui_blur_bg";
			// Uses the same background and poster keys as refreshBlurPoster and
			// refreshCirclePoster.
			Profile.getImageLoader().get(fileName, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean isImmediate) {
					BitmapDrawable bDraw = new BitmapDrawable(getResources(), response.getBitmap());
					layoutPlayView.setBackgroundDrawable(bDraw);
				}
			});
			
			
			//ui_poster
			String fileName2 = virtualControllerManager.getPlayInfo().showId;
			Profile.getImageLoader().get(fileName2, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean isImmediate) {
					civPicture.setImageBitmap(response.getBitmap());
				}
			});
		}
		
		VideoUrlBean videoUrl = virtualControllerManager.getVideoUrlBean();
		if(videoUrl != null) {
			tvMainTitle.setText(videoUrl.title);
		}
		
		// The info texts are filled, then shown or hidden by the manager's flag.
		refreshPosterInfos();
		showOrHidePosterInfo(virtualControllerManager.isShowCircleImgInfo());
	}

	public void refreshPosterInfos() {
		PlayInfoBean playInfoBean = virtualControllerManager
				.getPlayInfo().playInfoBean;
		// Each text is its prefix resource filled with the bean value, or with the "unknown" label
		// when that value is null. All four texts fall back to "unknown" when there is no bean.
		if (playInfoBean != null) {
			String releasedate = playInfoBean.releasedate==null?getResources().getString(R.string.label_publish_prex,getResources().getString(R.string.label_unknow)):getResources().getString(R.string.label_publish_prex, playInfoBean.releasedate);
			tvPublishTime.setText(releasedate);

			String showtotal_vv = playInfoBean.showtotal_vv==null?getResources().getString(R.string.label_play_count_prex,getResources().getString(R.string.label_unknow)):getResources().getString(R.string.label_play_count_prex, playInfoBean.showtotal_vv);
			tvPlayfreq.setText(showtotal_vv);


			String video_type = playInfoBean.strGenre==null?getResources().getString(R.string.label_genre_prex,getResources().getString(R.string.label_unknow)):getResources().getString(R.string.label_genre_prex, playInfoBean.strGenre);
			tvVideoType.setText(video_type);


			// The area text is filled only when the bean's area field is set; otherwise it shows
			// the unknown label.
			if (playInfoBean.area != null) {
				String publisharea = playInfoBean.strArea==null?getResources().getString(R.string.label_video_area_prex,getResources().getString(R.string.label_unknow)):getResources().getString(R.string.label_video_area_prex, playInfoBean.strArea);
				tvVideoArea.setText(publisharea);
			} else {
				tvVideoArea.setText(getResources().getString(R.string.label_video_area_prex,getResources().getString(R.string.label_unknow)));
			}

		}
		else{
			String releasedate = getResources().getString(R.string.label_publish_prex,getResources().getString(R.string.label_unknow));
			tvPublishTime.setText(releasedate);

			String showtotal_vv = getResources().getString(R.string.label_play_count_prex,getResources().getString(R.string.label_unknow));
			tvPlayfreq.setText(showtotal_vv);


			String video_type = getResources().getString(R.string.label_genre_prex,getResources().getString(R.string.label_unknow));
			tvVideoType.setText(video_type);

			String publisharea = getResources().getString(R.string.label_video_area_prex,getResources().getString(R.string.label_unknow));
			tvVideoArea.setText(publisharea);
		}
	}

	/**
	 * 格式化时间
	 * 
	 * @param timeMs
	 * @return
	 */
	private String formatTime(int timeMs) {
		// Treats the value as whole seconds and prints hours without padding. For example, 3725
		// becomes 1:02:05.
		int totalSeconds = timeMs;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// Empties the shared builder first; without this each result would be appended to the
		// previous one.
		formatBuilder.setLength(0);

		return formatter.format("%d:%02d:%02d", hours, minutes, seconds)
				.toString();
	}

	private void initListeners() {

		viewNewGuide.setOnClickListener(this);
		ivCloseEpisode.setOnClickListener(this);

		layoutDownArrow.setOnClickListener(this);
		layoutRightArrow.setOnClickListener(this);

		ivMode.setOnClickListener(this);
		btn_language.setOnClickListener(this);
		ivPlayOrPause.setOnClickListener(this);
		ivVolume.setOnClickListener(this);
		ivNext.setOnClickListener(this);
		ivEpisode.setOnClickListener(this);
		civPicture.setOnClickListener(this);
		btnAddPlaylist.setOnClickListener(this);
		btnSeeDetail.setOnClickListener(this);

		// Only the progress bar is wired here. The volume bar gets the shared listener when its
		// popup is built.
		seekBarCurrTime.setOnSeekBarChangeListener(playOrVolumnSeekBarChangeListener);
		if (recommendsClick != null && recommendsClick.length > 0) {
			// The loop bound is the length of recommends, which is six, like recommendsClick.
			for (int index = 0; index < recommends.length; index++) {
				recommendsClick[index].setOnClickListener(this);
			}
		}
		
		layoutGesture.setOnClickListener(this);
		if(btnRetry != null) {
			btnRetry.setOnClickListener(this);
		}
	}
	

	@Override
	public boolean onKeyDownInFragment(int keyCode, KeyEvent event) {
		// Handles only the two volume keys and returns false for every other key, so they pass on.
		boolean handled=true;
		PlayInfo playInfo =  virtualControllerManager.getPlayInfo();
		// -1 marks an unknown remote level, so one is derived from the local step: step 7 of 15
		// gives 7*100/15 = 46.
		if (playInfo.volume == -1) {
			playInfo.volume = curVolume * 100 / maxVolume;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Up moves one step and converts it to a percentage: step 7 of 15 becomes 8 and sends
			// 8*100/15 = 53. Reaching the top sends exactly 100.
			if (curVolume + 1 >= maxVolume) {
				playInfo.volume = 100;
				curVolume = maxVolume;
			} else {
				playInfo.volume = (curVolume + 1) * 100 / maxVolume;
				curVolume++;
			}
			virtualControllerManager.setVolumn(playInfo.volume);
			if (seekBarVolume != null) {
			}
			//恢复
			if (curVolume > 0 && playInfo.volume > 0) {
				virtualControllerManager.notifyUpdateVolumeMuteOrOK();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Down moves one step: step 7 of 15 becomes 6 and sends 40. Step 1 or below sends 0
			// and sets the step to 0.
			if (curVolume - 1 <= 0) {
				playInfo.volume = 0;
				curVolume = 0;
			} else {
				playInfo.volume = (curVolume - 1) * 100 / maxVolume;
				curVolume--;
			}
			virtualControllerManager.setVolumn(playInfo.volume);
			//静音
			if (curVolume == 0 && playInfo.volume == 0) {
				virtualControllerManager.notifyUpdateVolumeMuteOrOK();
			}
			
			if (seekBarVolume != null) {
			}
			break;
		default:
			handled=false;
			break;
		}
		return handled;
	};


	/**
	 * 显示音量调节popupwindow
	 */
	private void showVolumePopupWindow() {
		// Builds a popup only when none is showing, anchored 8 px above the volume button. Its bar
		// runs 0..100 and starts at the remote percentage, and it replaces seekBarVolume.
		if(popupWindow == null || !popupWindow.isShowing()) {
			View contentView = LayoutInflater.from(activity).inflate(
					R.layout.layout_virtual_player_page_popup_volume, null);
			popupWindow = PopupHelper.createPopupWindow(activity, contentView);
			PopupHelper.showAboveAnchor(popupWindow, contentView, ivVolume, 0, -8);
			seekBarVolume = (VerticalSeekBar) contentView.findViewById(R.id.verticalSeekBar);
			seekBarVolume.setOnSeekBarChangeListener(playOrVolumnSeekBarChangeListener);
			PlayInfo playInfo =  virtualControllerManager.getPlayInfo();
			seekBarVolume.setMax(100);
			seekBarVolume.setProgress(playInfo.volume);
		}
	}
	
	public void disMissPopupWindow() {
		// Closes whichever popup is held in the shared field, if it is showing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 显示或隐藏推送错误页面
	 * @param show
	 */
	private void showPushingErrorLayout(boolean show){
		// Showing the error hides the spinner and poster info, sets the failure prompt, disables
		// the controls and darkens the poster. Hiding only restores the push prompt and removes
		// the panel; the controls stay as they were.
		if(show){
			if(error_layout != null) {
				circleProgressBar.setVisibility(View.INVISIBLE);
				if(tvPrompt != null){
					tvPrompt.setText(getResources().getString(R.string.play_controller_pusherror_title));
				}
				showOrHidePosterInfo(false);
				enableController(false);
				error_layout.setVisibility(View.VISIBLE);
				civPicture.setImageViewDark(true);
			} 
			else{
				Logger.d(TAG,"onReceive ,error_layout is null");
			}
		}
		else{
			if(tvPrompt != null){
				tvPrompt.setText(getResources().getString(R.string.common_push_video));
			}
			if(error_layout != null){
				error_layout.setVisibility(View.GONE);
			}
		}
	}
}
