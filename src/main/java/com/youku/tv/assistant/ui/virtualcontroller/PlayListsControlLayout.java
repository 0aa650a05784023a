/*
 * Builds a bottom bar that shows either a mini player for the program being cast to a connected
 * device, or a connect area that walks the user through Wi-Fi, device scanning and connecting.
 * refreshState reads the network type and DeviceConnectionManager's connection and scan states. It
 * then calls one style method, which picks the visible area, the button text and the button
 * listener and sets the shared color and hint fields; refreshState writes those two into the hint
 * view. Playback state lives in the VirtualControllerManager singleton, which refreshButton and
 * initPlayListControl read to set the play/pause icon, the loading spinner and the progress bar.
 * Broadcasts reach onReceive only while the view is attached and drive these refreshes; tapping or
 * dragging the bar expands the sliding panel.
 */
package com.youku.tv.assistant.ui.virtualcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Profile;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.core.broadcast.BroadcastManager;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.manager.PlayRecordManager;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.PlayRecordedItemHistory;
import com.youku.tv.assistant.ui.deviceconnection.ConnectionState;
import com.youku.tv.assistant.ui.deviceconnection.SearchState2;
import com.youku.tv.assistant.ui.viewsupport.slidinguppanel.SlidingUpPanelLayout;
import com.youku.tv.assistant.utils.IntentHelper;

/**
 * 播放单节目控制器
 */
public class PlayListsControlLayout extends LinearLayout implements View.OnClickListener, BroadcastManager.BroadcastCallback {

    private static final String TAG = PlayListsControlLayout.class.getSimpleName();
    /**
     * Sliding panel found inside the inflated layout; collapsePanel, expandPanle and
     * isPanelExpanded only delegate to it, and the touch and click handlers expand it directly.
     */
    private SlidingUpPanelLayout mLayout;
    private NetworkImageView icon;
    private ImageView controlState;
    private ImageView controlNext;
    private Button btn1;
    private TextView contorlNameView, contorlHintView;
    private ProgressBar pLoading = null;
    private ProgressBar positionProgressBar;
    /**
     * Created once in the constructor with this view as callback, registered in onAttachedToWindow
     * and unregistered in onDetachedFromWindow, so onReceive runs only while the view is attached.
     */
    private BroadcastReceiver receiver;

    private View controlAreaView;
    private View connectAreaView;
    private ProgressBar connectAreaProgressBar;
    private TextView connectbtnText;
    private TextView connectAreaHint;
    private ImageView connectAreaHintIcon;

    private View connectAreaBtn;


    private int lastY = 0; //记录ACTION_DOWN下的Y，用于判断滑动方向UP or DOWN

    /**
     * color and hint are written by every style method and only applied to connectAreaHint at the
     * end of refreshState; if refreshState's switches fall to a default case, the previous pair is
     * shown again.
     */
    private int color = getResources().getColor(R.color.white);
    private String hint = null;

    public PlayListsControlLayout(Context context) {
        this(context, null);
    }

    /**
     * Order matters here: the layout is inflated and every view is looked up before refreshState
     * and refreshButton run, because both touch these fields.
     */
    public PlayListsControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        mInflater.inflate(R.layout.layout_playlists_contorl, this);

        controlAreaView = findViewById(R.id.layout_playlist_contorl_area);
        connectAreaView = findViewById(R.id.layout_playlist_connect_area);


        // Tapping the mini player expands the panel when a device is connected and opens the
        // device search screen otherwise.
        controlAreaView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(DeviceConnectionManager.getInstance().isConnected()){
                    mLayout.expandPanel();
                }else{
                    IntentHelper.openDeviceSearch(getContext());
                }
            }
        });

        // Returning false leaves the event unconsumed, so the click listener above still gets taps
        // while this listener watches for upward drags.
        controlAreaView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers where the finger went down, the baseline for the first MOVE
                        // comparison.
                        lastY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Cleared on release so a new gesture starts from a fresh baseline set by
                        // the next DOWN.
                        lastY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int currentY = (int) event.getY();
                        // Expands only on an upward move larger than a fifth of the bar's height
                        // between two MOVE events, e.g. 20px on a 100px bar. lastY is reset to each
                        // new Y, so a slow drag of many small steps never triggers it.
                        if (lastY - currentY > (controlAreaView.getHeight() / 5)) {
                            mLayout.expandPanel();
                        }
                        lastY = currentY;
                        break;
                }
                return false;
            }
        });

        connectAreaView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int netState = AppContext2.networkState.getType();
                // 网络状态为2时才可搜索设备，否则打开Wi-Fi设置
                if (netState == 2) {
                    IntentHelper.openDeviceSearch(getContext());
                } else {
                    IntentHelper.openWifiSettings(getContext());
                }
            }
        });

        positionProgressBar = (ProgressBar) findViewById(R.id.layout_playlist_control_progress);
        icon = (NetworkImageView) findViewById(R.id.layout_playlist_contorl_icon);
        controlState = (ImageView) findViewById(R.id.layout_playlist_contorl_state);
        pLoading = (ProgressBar) findViewById(R.id.loading);
        controlNext = (ImageView) findViewById(R.id.layout_playlist_contorl_next);
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        contorlNameView = (TextView) findViewById(R.id.layout_playlist_contorl_name);
        contorlHintView = (TextView) findViewById(R.id.layout_playlist_contorl_hint);
        connectAreaProgressBar = (ProgressBar) findViewById(R.id.layout_playlist_connect_area_btnicon);
        connectbtnText = (TextView) findViewById(R.id.layout_playlist_connect_area_btntext);

        connectAreaBtn = findViewById(R.id.layout_playlist_connect_area_btn);

        connectAreaHint = (TextView) findViewById(R.id.layout_playlist_connect_area_hint);
        connectAreaHintIcon = (ImageView) findViewById(R.id.layout_playlist_connect_area_hint_icon);


        // The icon, play/pause and next views all route to this class's onClick, which tells them
        // apart by comparing the clicked view.
        icon.setOnClickListener(this);
        controlState.setOnClickListener(this);
        controlNext.setOnClickListener(this);

        // 创建广播接收器，用于更新UI
        receiver = AppContext2.getInstance().getBroadcastManager().createReceiver(this);
        // 初始化播放单节目数据&UI
        initPlayListControl();
        // 刷新UI
        refreshState();
        // Only the expanded event does work: it notifies VirtualControllerManager; the other panel
        // callbacks are empty.
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelExpanded(View panel) {
                VirtualControllerManager.getInstance().notifyUpdateCloseEpisodeLayout();
            }

            @Override
            public void onPanelCollapsed(View panel) {
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }
        });


        // Runs last so the play/pause icon and the spinner match the manager's loading and playing
        // flags when the view is created.
        refreshButton();
    }

    /**
     * 获取播放的标题（如果虚拟控制器正在播放，则以虚拟控制器状态为准）
     */
    private String getPlayInfoTitle(PlayInfoBean playInfoBean) {
        // A non-empty videoTitle from the manager wins and the argument is ignored. Otherwise the
        // title starts from showname and, when a play record exists for the show id, gets the
        // record's stg as an episode number. For example, showname "A", a category containing 电视剧
        // and stg 5 give "A 第5集"; variety shows use 期 instead of 集. Films and other categories
        // keep just the showname.
        String title = VirtualControllerManager.getInstance().getPlayInfo().videoTitle;
        if (TextUtils.isEmpty(title)) {
            PlayRecordedItemHistory playRecordedItemHistory = PlayRecordManager.getInstance().getRecordHistory(playInfoBean.getShowid());
            StringBuilder sb = new StringBuilder(playInfoBean.showname);
            if (playRecordedItemHistory != null) {
                String cate = playInfoBean.getShowcategory();
                if (cate != null) {
                    if (cate.contains("综艺")) {
                        sb.append(" 第").append(playRecordedItemHistory.stg).append("期");
                    } else if (cate.contains("电视剧")) {
                        sb.append(" 第").append(playRecordedItemHistory.stg).append("集");
                    } else if (cate.contains("动漫")) {
                        sb.append(" 第").append(playRecordedItemHistory.stg).append("集");
                    } else if (cate.contains("电影")) {

                    }
                }
            }
            title = sb.toString();
        }
        return title;
    }

    /**
     * 根据播放状态刷新播放/暂停按钮
     */
    private void refreshButton() {
        Logger.d(TAG, "refreshButton() start");
        // Loading takes precedence over every other state. Otherwise paused and idle both show the
        // play icon, and playing shows the pause icon.
        if (VirtualControllerManager.getInstance().isLoading()) {
            showOrHideLoadingState(true);
        } else {
            if (VirtualControllerManager.getInstance().isPause()) {
                controlState.setImageResource(R.drawable.button_virtual_controller_play);
                showOrHideLoadingState(false);
            } else if (VirtualControllerManager.getInstance().isPlaying()) {
                controlState.setImageResource(R.drawable.button_virtual_controller_pause);
                showOrHideLoadingState(false);
            } else {
                showOrHideLoadingState(false);
                controlState.setImageResource(R.drawable.button_virtual_controller_play);
            }
            Logger.d(TAG, "refreshButton() end");
        }
    }

    private void showOrHideLoadingState(boolean isShowLoading) {
        Logger.d(TAG, "showOrHideLoadingState() start , isShowLoading = " + isShowLoading);
        if (isShowLoading) {
            // The spinner and the play/pause button share one slot and take turns being visible;
            // the isShown check skips the change when the spinner is already on screen.
            if (pLoading != null && !pLoading.isShown()) {
                pLoading.setVisibility(View.VISIBLE);
                controlState.setVisibility(View.GONE);
            }
        } else {
            if (pLoading != null && controlState != null) {
                pLoading.setVisibility(View.GONE);
                controlState.setVisibility(View.VISIBLE);
            }
        }
        Logger.d(TAG, "showOrHideLoadingState() end");
    }

    /**
     * Shown when connecting failed: the button reads 重新连接 and opens device search, and the hint in
     * red names the device taken from getConnectedDevice.
     */
    private void styleConnectFailed() {

        controlAreaView.setVisibility(View.GONE);
        connectAreaView.setVisibility(View.VISIBLE);
        connectAreaBtn.setOnClickListener(onConnectListener);
        connectAreaProgressBar.setVisibility(View.GONE);
        connectbtnText.setText("重新连接");
        color = getResources().getColor(R.color.red);
        hint = DeviceConnectionManager.getInstance().getConnectedDevice().getDisplayName() + "连接失败";
        connectAreaHintIcon.setVisibility(View.VISIBLE);
        connectAreaHintIcon.setImageResource(R.drawable.icon_connect_failed);
    }

    private void styleConnected() {
        //已连接
        PlayInfoBean playInfoBean = null;
        // The program comes from the manager's play info first, then falls back to the current
        // play saved in the app settings; the mini player appears only when one of them yields a
        // bean.
        VirtualControllerManager.PlayInfo playInfo = VirtualControllerManager.getInstance().getPlayInfo();
        if (playInfo != null) {
            playInfoBean = playInfo.playInfoBean;
        }
        if (playInfoBean == null) {
            playInfoBean = AppContext2.getInstance().settings.getCurrentPlay();
        }

        if (playInfoBean != null) {
            controlAreaView.setVisibility(View.VISIBLE);
            connectAreaView.setVisibility(View.GONE);
            connectAreaBtn.setOnClickListener(null);

            color = getResources().getColor(R.color.common_text_sub_content_color);
            // An empty device name is replaced by the default string resource, so the hint line is
            // not left blank.
            String name = DeviceConnectionManager.getInstance().getConnectedDeviceName();
            if (TextUtils.isEmpty(name)) {
                name = AppContext2.getInstance().getString(R.string.device_manager_connecting_device_name_default);
            }

            hint = name;

            // Resource id 0 clears the connect-area icon before it is hidden, matching the other
            // styles that hide it.
            connectAreaHintIcon.setImageResource(0);
            connectAreaHintIcon.setVisibility(GONE);

            contorlHintView.setText(hint);
            contorlHintView.setTextColor(color);

            contorlNameView.setText(getPlayInfoTitle(playInfoBean));
            //icon
            icon.setDefaultImageResId(R.drawable.poster_default);
            Logger.d(TAG, "icon url : " + playInfoBean.show_thumburl);
            icon.setImageUrl(playInfoBean.show_thumburl, Profile.getImageLoader());
        } else {

            controlAreaView.setVisibility(View.GONE);
            connectAreaView.setVisibility(View.VISIBLE);
            connectAreaBtn.setOnClickListener(onConnectListener);
            connectAreaProgressBar.setVisibility(View.GONE);
            connectbtnText.setText("选择设备");
            // Connected with no program to show: the hint invites playing from the list and the
            // button is hidden. refreshState makes the button visible again before its next
            // switch, so this lasts only until the next refresh.
            connectAreaBtn.setVisibility(View.GONE);
            color = getResources().getColor(R.color.blue);

            hint = "已连接到" + DeviceConnectionManager.getInstance().getConnectedDevice().getDisplayName() + ", 点击播单节目大屏播放~";


            connectAreaHintIcon.setVisibility(View.VISIBLE);
            connectAreaHintIcon.setImageResource(R.drawable.icon_connected);
        }
    }

    /**
     * While connecting, the button opens device search and the hint names the device being
     * connected.
     */
    private void styleConnecting() {

        controlAreaView.setVisibility(View.GONE);
        connectAreaView.setVisibility(View.VISIBLE);
        connectAreaBtn.setOnClickListener(onConnectListener);
        connectAreaProgressBar.setVisibility(View.GONE);
        connectbtnText.setText("正在连接...");
        color = getResources().getColor(R.color.white);
        hint = "正在连接" + DeviceConnectionManager.getInstance().getConnectedDeviceName();
        connectAreaHintIcon.setVisibility(View.GONE);
        connectAreaHintIcon.setImageResource(0);
    }

    private void styleDefault() {
        controlAreaView.setVisibility(View.GONE);
        connectAreaView.setVisibility(View.VISIBLE);
        // Unlike the other states, the scan button here starts a device scan in place instead of
        // opening the search screen.
        connectAreaBtn.setOnClickListener(onScanListener);
        connectAreaProgressBar.setVisibility(View.GONE);
        connectbtnText.setText("扫描设备");
        color = getResources().getColor(R.color.white);
        hint = "请扫描设备";
        connectAreaHintIcon.setVisibility(View.GONE);
        connectAreaHintIcon.setImageResource(0);
    }

    /**
     * The only style used when the network type isn't 2; its button opens the system Wi-Fi
     * settings. refreshState does not reset connectAreaBtn's visibility on this path, so the
     * button keeps whatever visibility it last had.
     */
    private void styleNoWifi() {
        controlAreaView.setVisibility(View.GONE);
        connectAreaView.setVisibility(View.VISIBLE);
        connectAreaProgressBar.setVisibility(View.GONE);
        connectbtnText.setText("连接Wi-Fi");
        color = getResources().getColor(R.color.red);
        hint = "将手机连接上Wi-Fi,才能发现电视/盒子";
        connectAreaHintIcon.setVisibility(View.VISIBLE);
        connectAreaHintIcon.setImageResource(R.drawable.icon_no_wifi);
        connectAreaBtn.setOnClickListener(onWifiListener);
    }

    private void styleScaned() {
        int num = DeviceConnectionManager.getInstance().getDeviceCount();

        controlAreaView.setVisibility(View.GONE);
        connectAreaView.setVisibility(View.VISIBLE);
        connectAreaProgressBar.setVisibility(View.GONE);

        // With no devices found the user is offered a rescan and a red hint. One device gives
        // "发现1台设备", and two or more add "请选择连接" to the hint.
        if (num == 0) {
            connectbtnText.setText("重新扫描");
            connectAreaBtn.setOnClickListener(onScanListener);
            color = getResources().getColor(R.color.red);
            hint = "未发现设备";
            connectAreaHintIcon.setVisibility(View.VISIBLE);
            connectAreaHintIcon.setImageResource(R.drawable.icon_connect_no_devices);
        } else {
            connectbtnText.setText("选择设备");
            connectAreaBtn.setOnClickListener(onCheckListener);
            color = getResources().getColor(R.color.white);
            if (num == 1) {
                hint = "发现" + num + "台设备";
            } else {
                hint = "发现" + num + "台设备,请选择连接";
            }
            connectAreaHintIcon.setVisibility(View.GONE);
            connectAreaHintIcon.setImageResource(0);
        }
    }

    private void styleScanning() {

        controlAreaView.setVisibility(View.GONE);
        connectAreaView.setVisibility(View.VISIBLE);
        int deviceCount = DeviceConnectionManager.getInstance().getDeviceCount();
        Logger.e("PlayListsContorllayout >> Scanning > deviceCount = " + deviceCount);
        // While a scan is still running, the bar shows the spinner only until the first device
        // appears. From then on it offers the same choose-device action as a finished scan.
        if (deviceCount <= 0) {
            connectAreaProgressBar.setVisibility(View.VISIBLE);
            connectbtnText.setText("正在扫描");
            connectAreaBtn.setOnClickListener(onConnectListener);
            color = getResources().getColor(R.color.white);
            hint = "正在发现电视/盒子";
            connectAreaHintIcon.setVisibility(View.GONE);
            connectAreaHintIcon.setImageResource(0);
        } else {
            connectAreaProgressBar.setVisibility(View.GONE);
            connectbtnText.setText("选择设备");
            connectAreaBtn.setOnClickListener(onCheckListener);
            color = getResources().getColor(R.color.white);
            if (deviceCount == 1) {
                hint = "发现" + deviceCount + "台设备";
            } else {
                hint = "发现" + deviceCount + "台设备,请选择连接";
            }
            connectAreaHintIcon.setVisibility(View.GONE);
            connectAreaHintIcon.setImageResource(0);
        }
    }

    public void collapsePanel() {
        mLayout.collapsePanel();
    }

    public void expandPanle() {
        mLayout.expandPanel();
    }

    public void initPlayListControl() {
        VirtualControllerManager instance = VirtualControllerManager.getInstance();

        // Copies position and duration from the manager into the progress bar, skipping values of
        // zero or below so the bar keeps its current ones. The max is set before the progress
        // because ProgressBar clamps progress to the current max.
        int position = instance.getPlayInfo().currentPosition;
        int max = instance.getPlayInfo().duration;
        if (max > 0) {
            positionProgressBar.setMax(max);
        }

        if (position > 0) {
            positionProgressBar.setProgress(position);
        }
    }

    public boolean isPanelExpanded() {
        return mLayout.isPanelExpanded();
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers through the app's BroadcastManager for the five actions that onReceive
        // handles, using the receiver made in the constructor.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_NOTIFY_PLAYLISTS_CONTROL");
        filter.addAction("ACTION_MULTISCREEN_SERVICE_STATE_CHANGE");
        filter.addAction("ACTION_NETWORK_CHANGED");
        filter.addAction("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER");
        filter.addAction("ACTION_PUSH_ERROR");

        AppContext2.getInstance().getBroadcastManager().register(receiver, filter);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        AppContext2.getInstance().getBroadcastManager().unregister(receiver);
        super.onDetachedFromWindow();
    }

    @Override
    public void onReceive(String action, int what, Bundle bundle) {

        // The flag extra chooses the narrower update for ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER;
        // other actions ignore it.
        String key = bundle.getString("flag");
        if (action.equals("ACTION_NOTIFY_PLAYLISTS_CONTROL")) {

        } else if (action.equals("ACTION_MULTISCREEN_SERVICE_STATE_CHANGE") || action.equals("ACTION_NETWORK_CHANGED")) {
            //更新连接设备/扫描设备/连接WIFI，更新UI
            refreshState();
        } else if (action.equals("ACTION_NOTIFY_PLAY_VIRTUAL_CONTROLLER")) {
            // Every virtual controller notification first refreshes the connect state and then,
            // based on the flag, refreshes the button or the progress bar.
            refreshState();
            if (key != null) {
                LogManager.d(TAG, "receive action = " + action + " key =" + key);
                if (key.equals("ui_play_or_pause")) {
                    refreshButton();
                } else if (key.equals("ui_position")) {
                    // Position and duration are read back from the manager's play info, not from
                    // the bundle.
                    int position = VirtualControllerManager.getInstance().getPlayInfo().currentPosition;
                    positionProgressBar.setProgress(position);
                } else if (key.equals("ui_duration")) {
                    int max = VirtualControllerManager.getInstance().getPlayInfo().duration;
                    positionProgressBar.setMax(max);
                } else if (key.equals("ui_push_start")) {
                    // The loading flag lives in the manager, so it must be set before
                    // refreshButton reads it; the progress bar is also reset to 0 for the newly
                    // pushed program.
                    VirtualControllerManager.getInstance().setIsLoading(true);
                    refreshButton();
                    refreshState();
                    if (positionProgressBar != null) {
                        positionProgressBar.setProgress(0);
                    }
                } else if (key.equals("ui_dlna_start_play")) {
                    // Start or stop of playback on the device ends the loading state, swapping the
                    // spinner back for the play/pause button.
                    VirtualControllerManager.getInstance().setIsLoading(false);
                    refreshButton();
                } else if (key.equals("ui_dlna_stop_play")) {
                    VirtualControllerManager.getInstance().setIsLoading(false);
                    refreshButton();
                }
            }
        } else if (action.equals("ACTION_PUSH_ERROR")) {
            // A failed push also clears loading so the spinner does not stay on screen.
            VirtualControllerManager.getInstance().setIsLoading(false);
            refreshButton();
        }
    }

    @Override
    public void onClick(View v) {

        // Views are told apart by comparison: the icon expands the panel and the next view asks
        // the manager for the next program.
        if (v.equals(icon)) {
            mLayout.expandPanel();
        } else if (v.equals(controlState)) {
            // Playing pauses; paused and any other state both call playOrStart.
            if (VirtualControllerManager.getInstance().isPlaying()) {
                VirtualControllerManager.getInstance().pause();
            } else if (VirtualControllerManager.getInstance().isPause()) {
                VirtualControllerManager.getInstance().playOrStart();
            } else {
                VirtualControllerManager.getInstance().playOrStart();
            }
        } else if (v.equals(controlNext)) {
            VirtualControllerManager.getInstance().playNext();
        } else if (v.equals(btn1)) {
            mLayout.collapsePanel();
        }
    }

    public void refreshState() {
        // Network type 2 is the only value that leads to the connection and scan states; any other
        // value shows the Wi-Fi prompt.
        int netState = AppContext2.networkState.getType();
        if (netState != 2) {
            //未连接WIFI
            styleNoWifi();
        } else {
            SearchState2 searchState2 = DeviceConnectionManager.getInstance().getScanState();
            ConnectionState connectState2 = DeviceConnectionManager.getInstance().getConnectionState();
            LogManager.d(TAG, "searchState = " + searchState2.name() + " connectState = " + connectState2.name());
            // Made visible on every refresh because the no-program branch of styleConnected hides
            // it.
            connectAreaBtn.setVisibility(View.VISIBLE);
            switch (connectState2) {
                // The connection state is checked first; the scan state matters only while
                // unconnected.
                case CONNECTED:
                    styleConnected();
                    break;
                case UNCONNECTED:
                    switch (searchState2) {
                        case UNSCAN:
                            styleDefault();
                            break;
                        case SCANED:
                            styleScaned();
                            break;
                        case SCANNING:
                            styleScanning();
                            break;
                        default:
                            break;
                    }
                    break;
                case CONNECTIONG:
                    styleConnecting();
                    break;
                case CONNECTION_FAILED:
                    styleConnectFailed();
                    break;
                default:
                    break;
            }
        }
        // Applies the color and hint chosen by whichever style method ran above.
        connectAreaHint.setTextColor(color);
        connectAreaHint.setText(hint);
    }


    /**
     * 打开系统Wi-Fi设置
     */
    public OnClickListener onWifiListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Launches the system Wi-Fi settings screen with this view's context.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            getContext().startActivity(intent);
        }
    };

    public OnClickListener onScanListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts a scan without leaving the current screen; the bar changes only when
            // refreshState runs again.
            DeviceConnectionManager.getInstance().startDeviceScan();
        }
    };

    public OnClickListener onConnectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used while connecting, after a failure, in the no-program connected state and while
            // scanning with no devices yet; it opens the device search screen.
            IntentHelper.openDeviceSearch(getContext());
        }
    };

    public OnClickListener onCheckListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used once at least one device has been found; it opens the same device search screen
            // so the user can choose one.
            IntentHelper.openDeviceSearch(getContext());
        }
    };
}
