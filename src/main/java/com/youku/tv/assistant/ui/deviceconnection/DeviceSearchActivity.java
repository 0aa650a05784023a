/*
 * Runs the device search screen. It plays a scan animation, lists the devices held by
 * DeviceConnectionManager, and picks one of four layouts: no Wi-Fi, scanning, no device or has
 * device. The choice depends on Wi-Fi state plus the manager's scan and connection states. The
 * registered broadcasts restyle the screen and refill the list. A tapped device reaches the
 * handler through the adapter and opens a confirm dialog. Confirming connects to that device,
 * calls playOrStart and closes the screen after a delay. initDate relies on views that
 * findViewById binds, so findViewById must run first.
 */
package com.youku.tv.assistant.ui.deviceconnection;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.multiscreensdk.common.utils.CommonUtils;
import com.youku.multiscreensdk.common.utils.JsonUtils;
import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.common.CommonConfig;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.dialogs.DialogHelper;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;
import com.youku.tv.assistant.utils.IntentHelper;

import java.util.LinkedList;

public class DeviceSearchActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = "DeviceSearchActivity";

    /**
     * Delay in milliseconds for sendEmptyMessageDelayed after a confirmed connection. The screen
     * stays up for 1300 ms before MSG_WHAT_FINISH_ACTIVITY closes it.
     */
    public static final int DELAY_TO_FINISH_TIME = 1300;
    public static final int MSG_WHAT_SHOW_CONFIRM_DIALOG = 0x001;
    public static final int MSG_WHAT_VALIDATE_UI = 0X1624;

    public static final int MSG_WHAT_FINISH_ACTIVITY = 0X376;

    private Dialog dialog;
    private DialogHelper.DialogCallback warningDialogListener;
    private AnimationDrawable animation;
    /**
     * The device picked from the list. It is set by MSG_WHAT_SHOW_CONFIRM_DIALOG and read when the
     * dialog is confirmed. Cancelling leaves it as it is until the next pick overwrites it.
     */
    private TargetDevice targetDevice;
    private DeviceConnectionManager deviceConManager;
    private VirtualControllerManager virtualControllerManager;
    /**
     * Shared with DeviceListAdapter. initDate and onReceive refill this same instance from the
     * manager rather than building a new list.
     */
    private LinkedList<TargetDevice> devices = new LinkedList<TargetDevice>();
    /**
     * Handed to DeviceListAdapter in initDate. Messages carrying a device open the confirm dialog,
     * and the delayed finish message closes the screen. Any other what is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_SHOW_CONFIRM_DIALOG:
                    targetDevice = (TargetDevice) msg.obj;
                    // The dialog is built in initDate, so this message must not be handled before
                    // initDate has run.
                    dialog.show();
                    break;

                case MSG_WHAT_FINISH_ACTIVITY:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    private DeviceListAdapter adapter;

    // top
    private RelativeLayout topScanAnimationArea;
    private FrameLayout topScanAnimationFrameLayout;
    private ImageView topScanAnimationAxis;
    private ImageView topAnimationFlickerDot1;
    private ImageView topAnimationFlickerDot2;
    private ImageView topAnimationFlickerDot3;
    private ImageView topAnimationFlickerDot4;
    private ImageView topAnimationFlickerDot5;
    private ImageView topAnimationFlickerDot6;
    /**
     * mode1 wifi not connected
     */
    private ImageView topNoWifiTips;
    /**
     * 结果，有无均有此
     */
    private RelativeLayout topScanResultArea;
    private TextView tvDevcieScanResult;
    /**
     * 重扫按钮
     */
    private TextView tvTopReScan;

    // center
    private FrameLayout centerDeviceArea;
    /**
     * mode2 有设备
     */
    private ListView centerDeviceListView;
    /**
     * mode3 没有设备
     */
    private RelativeLayout centerTipsNoDevice;
    private TextView tvReasonOne;
    private TextView tvReasonTwo;
    private Button btnCenterRetry;
    private Button btnCenterHelp;
    // 扫描中，wifi未连接，均有此view，用可见性控制
    private RelativeLayout centerWifiSettingOrScaningArea;
    private TextView centerTipDeviceScaning;
    private Button centerWifiSettingButton;

    // bottom
    private View footerView;

    private Button btnBottomHelp;
    // bottom
    private View bottomHelpBtnArea;
    private TextView tvWifiState;
    private TextView tipsConnectSameWifi;
    /**
     * Holds the six dot views in the same order as animationSet and animations. That shared index
     * links each view to its animation.
     */
    private ImageView[] animationViews;

    private Animation translate;

    /**
     * 外部连接变；activity搜索状态变；多屏动作多屏动作变 时，改变样式
     */
	private void changeStyle() {
        if (!CommonUtils.isWifiConnected(this)) {
            styleNoWifi();
            return;
        }

        SearchState2 searchState = deviceConManager.getScanState();
        ConnectionState connectState = deviceConManager.getConnectionState();
        LogManager.d(TAG, "searchState = " + searchState.name() + " connectState = "
                + connectState.name());
        switch (searchState) {
            case UNSCAN:
                // Before any scan, only the unconnected state changes the layout. The other
                // connection states keep whatever is on screen.
                switch (connectState) {
                    case UNCONNECTED:
                        styleNoDevice();
                        break;
                    case CONNECTIONG:
                        break;
                    case CONNECTED:
                        break;
                    case CONNECTION_FAILED:
                        break;
                    default:
                        break;
                }
                break;
            case SCANNING:
                // While scanning, the connection state is ignored.
                styleScaning();
                break;
            case SCANED:
                // After a scan, a connecting or connected state always shows the device list.
                // Unconnected or failed goes through styleScaned, which picks between the list and
                // the empty tips by device count.
                switch (connectState) {
                    case UNCONNECTED:
                        styleScaned();
                        break;
                    case CONNECTIONG:
                        styleHasDevice();
                        break;
                    case CONNECTED:
                        styleHasDevice();
                        break;
                    case CONNECTION_FAILED:
                        styleScaned();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Needs animationViews to be filled first, which is why findViewById calls this only after
     * building that array. Each dot animation loops forever, restarting from the beginning, and
     * shares one listener. The axis animation is only loaded here and started later by
     * startScanAnimation.
     */
    private void initAnimations() {
        for (int i = 0; i < animationSet.length; i++) {
            animations[i] = (AnimationSet) AnimationUtils.loadAnimation(this, animationSet[i]);
            animations[i].setRepeatCount(Animation.INFINITE);// 设置动画重复次数
            animations[i].setRepeatMode(Animation.RESTART);// 动画重复模式
            animations[i].setAnimationListener(animationListener);
            animationViews[i].setAnimation(animations[i]);
        }
        // 移动
        translate = AnimationUtils.loadAnimation(this, R.anim.device_scan_axis);
    }

    /**
     * Field initializers run when the activity is constructed, so these arrays exist before
     * findViewById calls initAnimations.
     */
    private int[] animationSet = new int[]{R.anim.flicker_dot_1, R.anim.flicker_dot_2,
            R.anim.flicker_dot_3, R.anim.flicker_dot_4, R.anim.flicker_dot_5, R.anim.flicker_dot_6};
    private AnimationSet[] animations = new AnimationSet[animationSet.length];
    /**
     * Every callback, including onAnimationEnd, sets the dot to visible. A dot therefore stays
     * shown once its animation stops.
     */
    private AnimationListener animationListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            setAnimationViewVisible(animation, View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            setAnimationViewVisible(animation, View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setAnimationViewVisible(animation, View.VISIBLE);
        }
    };

    /**
     * Finds the animation's index by equals and applies the visibility to the view at the same
     * index. For example, the third dot animation makes animationViews[2] visible and returns 2.
     * An animation not in the array changes nothing and returns -1.
     */
    private int setAnimationViewVisible(Animation animation, int visibal) {
        for (int i = 0; i < animations.length; i++) {
            if (animations[i].equals(animation)) {
                animationViews[i].setVisibility(visibal);
                return i;
            }
        }
        return -1;
    }

    /**
     * Safe to call repeatedly, since changeStyle may run it on every broadcast. Dots never started
     * are started, dots that ended are reset and restarted, and running ones are left alone. The
     * axis sweep starts only if the view has no animation or its animation has ended, so a running
     * sweep is not restarted.
     */
    private void startScanAnimation() {

        for (AnimationSet a : animations) {
            if (!a.hasStarted()) {
                a.start();
            } else if (a.hasStarted() && a.hasEnded()) {
                a.reset();
                a.startNow();
            }
        }
        // 移动的动画
        if (topScanAnimationAxis.getAnimation() == null
                || topScanAnimationAxis.getAnimation().hasEnded()) {
            topScanAnimationAxis.startAnimation(translate);
        }
    }

    /**
     * The sweep is cancelled and detached from the view. Each dot is cancelled and reset, so
     * startScanAnimation can later restart it through its ended branch.
     */
    private void stopScanAnimation() {
        // 移动的动画
        if (topScanAnimationAxis.getAnimation() != null) {
            topScanAnimationAxis.getAnimation().cancel();
            topScanAnimationAxis.clearAnimation();
        }

        for (AnimationSet a : animations) {
            a.cancel();
            a.reset();
        }
    }

    /**
     * Shows the result header and the device list and hides every scanning and no-Wi-Fi element.
     */
    private void styleHasDevice() {
        LogManager.d(TAG, "styleHasDevice");
        // top
        topScanAnimationArea.setVisibility(View.GONE);
        topScanResultArea.setVisibility(View.VISIBLE);
        topNoWifiTips.setVisibility(View.GONE);
        topScanAnimationFrameLayout.setVisibility(View.GONE);
        topScanAnimationAxis.setVisibility(View.GONE);

        // center
        centerDeviceListView.setVisibility(View.VISIBLE);

        centerTipsNoDevice.setVisibility(View.GONE);
        centerWifiSettingOrScaningArea.setVisibility(View.GONE);
        centerTipDeviceScaning.setVisibility(View.GONE);
        centerWifiSettingButton.setVisibility(View.GONE);

        // With 3 devices, for example, 3 is formatted into device_manager_discovery_n_devices as
        // the header text.
        int deviceCount = deviceConManager.getDeviceCount();
        tvDevcieScanResult.setText(String.format(getResources().getString(
                R.string.device_manager_discovery_n_devices), deviceCount));

        updateWifiState();
    }

    /**
     * Uses the same header as styleHasDevice but swaps the list for the not-found tips and a fixed
     * no-devices text.
     */
    private void styleNoDevice() {
        LogManager.d(TAG, "styleNoDevice");
        // top
        topScanAnimationArea.setVisibility(View.GONE);
        topScanResultArea.setVisibility(View.VISIBLE);
        topNoWifiTips.setVisibility(View.GONE);
        topScanAnimationFrameLayout.setVisibility(View.GONE);
        topScanAnimationAxis.setVisibility(View.GONE);
        // center
        centerDeviceListView.setVisibility(View.GONE);
        centerTipsNoDevice.setVisibility(View.VISIBLE);
        centerWifiSettingOrScaningArea.setVisibility(View.GONE);
        centerTipDeviceScaning.setVisibility(View.GONE);
        centerWifiSettingButton.setVisibility(View.GONE);

        tvDevcieScanResult.setText(R.string.device_manager_discovery_no_devices);

        updateWifiState();
    }

    /**
     * Stops the scan animation first so the dots do not keep running behind the no-Wi-Fi image. It
     * shows the Wi-Fi settings button in the center area.
     */
    private void styleNoWifi() {
        LogManager.d(TAG, "StyleNoWifi");
        stopScanAnimation();
        // top
        topScanAnimationArea.setVisibility(View.VISIBLE);
        topScanResultArea.setVisibility(View.GONE);
        topNoWifiTips.setVisibility(View.VISIBLE);
        topScanAnimationFrameLayout.setVisibility(View.GONE);
        topScanAnimationAxis.setVisibility(View.GONE);
        // center
        centerDeviceListView.setVisibility(View.GONE);
        centerTipsNoDevice.setVisibility(View.GONE);
        centerWifiSettingOrScaningArea.setVisibility(View.VISIBLE);
        centerTipDeviceScaning.setVisibility(View.GONE);
        centerWifiSettingButton.setVisibility(View.VISIBLE);

        updateWifiState();
    }

    /**
     * Stops the animation, then picks the layout by device count alone. A count of 0 shows the
     * not-found tips, and any higher count shows the list.
     */
    private void styleScaned() {
        LogManager.d(TAG, "styleScaned");
        stopScanAnimation();

        if (deviceConManager.getDeviceCount() == 0) {
            styleNoDevice();
        } else {
            styleHasDevice();
        }
    }

    /**
     * Starts or continues the animation and shows the animation area in the top section.
     */
    private void styleScaning() {
        LogManager.d(TAG, "styleScaning");
        startScanAnimation();
        // top
        topScanAnimationArea.setVisibility(View.VISIBLE);
        topScanResultArea.setVisibility(View.GONE);
        topNoWifiTips.setVisibility(View.GONE);
        topScanAnimationFrameLayout.setVisibility(View.VISIBLE);
        topScanAnimationAxis.setVisibility(View.VISIBLE);
        // center
        if (deviceConManager.getDeviceCount() > 0) {
            centerDeviceListView.setVisibility(View.VISIBLE);
            centerTipsNoDevice.setVisibility(View.GONE);
            centerWifiSettingOrScaningArea.setVisibility(View.GONE);
            centerTipDeviceScaning.setVisibility(View.GONE);
            centerWifiSettingButton.setVisibility(View.GONE);
        } else {
            centerDeviceListView.setVisibility(View.GONE);
            centerTipsNoDevice.setVisibility(View.GONE);
            centerWifiSettingOrScaningArea.setVisibility(View.VISIBLE);
            centerTipDeviceScaning.setVisibility(View.VISIBLE);
            centerWifiSettingButton.setVisibility(View.GONE);
        }

        updateWifiState();
    }

    private void updateWifiState() {
        // 根据当前无线网络情况实际给出反馈
        if (CommonUtils.isWifiConnected(this)) {
            tvWifiState.setText(String.format(
                    getResources().getString(R.string.device_manager_current_wifi_format),
                    CommonUtils.getCurrentWiFiSSID(this)));
        } else {
            tvWifiState.setText(R.string.device_manager_tips_no_wifi);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_search;
    }

    @Override
    protected void findViewById() {
        btnBottomHelp = (Button) findViewById(R.id.btn_how_to_connect_device);
        bottomHelpBtnArea = findViewById(R.id.bottom_tips_area);
        tvWifiState = (TextView) findViewById(R.id.wifi_connection_state);
        tipsConnectSameWifi = (TextView) findViewById(R.id.tips_connect_to_same_wifi);

        topScanAnimationArea = (RelativeLayout) findViewById(R.id.devcie_scan_anim_area);
        topNoWifiTips = (ImageView) findViewById(R.id.image_no_wifi);
        topScanAnimationFrameLayout = (FrameLayout) findViewById(R.id.scan_annimation_view);
        topScanAnimationAxis = (ImageView) findViewById(R.id.scan_animation_axis);
        topAnimationFlickerDot1 = (ImageView) findViewById(R.id.animation_flicker_dot_1);
        topAnimationFlickerDot2 = (ImageView) findViewById(R.id.animation_flicker_dot_2);
        topAnimationFlickerDot3 = (ImageView) findViewById(R.id.animation_flicker_dot_3);
        topAnimationFlickerDot4 = (ImageView) findViewById(R.id.animation_flicker_dot_4);
        topAnimationFlickerDot5 = (ImageView) findViewById(R.id.animation_flicker_dot_5);
        topAnimationFlickerDot6 = (ImageView) findViewById(R.id.animation_flicker_dot_6);
        animationViews = new ImageView[]{topAnimationFlickerDot1, topAnimationFlickerDot2,
                topAnimationFlickerDot3, topAnimationFlickerDot4, topAnimationFlickerDot5,
                topAnimationFlickerDot6};
        // Must come after animationViews is built, because initAnimations attaches each animation
        // to the view at the same index. startScanAnimation below also needs topScanAnimationAxis,
        // which is bound above.
        initAnimations();
        startScanAnimation();
        topScanResultArea = (RelativeLayout) findViewById(R.id.devcie_scan_result_area);
        tvDevcieScanResult = (TextView) findViewById(R.id.device_scan_result);
        tvTopReScan = (TextView) findViewById(R.id.btn_re_scan);
        centerDeviceArea = (FrameLayout) findViewById(R.id.devcie_scan_center_area);
        centerDeviceListView = (ListView) findViewById(R.id.device_list);

        centerTipsNoDevice = (RelativeLayout) findViewById(R.id.center_tips_device_not_found);
        tvReasonOne = (TextView) findViewById(R.id.reason_one);
        tvReasonTwo = (TextView) findViewById(R.id.reason_two);
        btnCenterRetry = (Button) findViewById(R.id.btn_retry_to_scan);
        btnCenterHelp = (Button) findViewById(R.id.btn_how_to_set);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_device_search_list, null);
        centerWifiSettingOrScaningArea = (RelativeLayout) findViewById(R.id.center_tips_scanning_or_connect_wifi);
        centerTipDeviceScaning = (TextView) findViewById(R.id.tip_device_scaning);
        centerWifiSettingButton = (Button) findViewById(R.id.device_manager_wifi_settings);


        tvTopReScan.setOnClickListener(this);
        btnCenterRetry.setOnClickListener(this);
        btnCenterHelp.setOnClickListener(this);
        btnBottomHelp.setOnClickListener(this);
        centerWifiSettingButton.setOnClickListener(this);
    }

    @Override
    protected void initDate(Bundle savedInstanceState) {
        // The managers are fetched before changeStyle, which reads scan state, connection state
        // and device count from deviceConManager.
        virtualControllerManager = VirtualControllerManager.getInstance();

        deviceConManager = DeviceConnectionManager.getInstance();

        changeStyle();

        warningDialogListener = new DialogHelper.DialogCallback() {

            @Override
            public void onConfirm(int what) {
                // Connects to the device stored by the last MSG_WHAT_SHOW_CONFIRM_DIALOG message,
                // then closes the screen after DELAY_TO_FINISH_TIME instead of at once.
                deviceConManager.connectDevice(targetDevice);
                virtualControllerManager.playOrStart();
                handler.sendEmptyMessageDelayed(MSG_WHAT_FINISH_ACTIVITY, DELAY_TO_FINISH_TIME);
            }

            @Override
            public void onCancel2(int what) {

            }
        };
        dialog = DialogHelper.showWarningDialog(this, 0, "",
                getString(R.string.device_manager_dialog_text_connection_change),
                getString(R.string.common_switch), getString(R.string.common_cancel),
                R.drawable.ic_launcher, warningDialogListener);

        // Fills the shared list and then builds the adapter on it, passing the handler so that
        // taps can open the confirm dialog.
        devices.addAll(deviceConManager.getDeviceList());
        LogManager.d(TAG, "devices = " + JsonUtils.toJson(devices));
        adapter = new DeviceListAdapter(this, devices, handler);

        centerDeviceListView.setAdapter(adapter);
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        super.initTitle(navBarLayout);
        navBarLayout.setHomeAsUp(this);
        navBarLayout.setTitle(R.string.device_manager_title);
        navBarLayout.setNavBarBackgroundResource(R.drawable.background_nav_bar_line);
        // The back arrow sets RESULT_CANCELED and finishes the screen, the same result the
        // hardware back key sets in onKeyDown.
        navBarLayout.setHomeBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both rescan controls start the same scan, and both help buttons open the same help page.
        // The screen is then restyled by the broadcasts that follow, not here.
        switch (v.getId()) {
            case R.id.btn_re_scan:
                deviceConManager.startDeviceScan();
                break;
            case R.id.btn_retry_to_scan:
                deviceConManager.startDeviceScan();
                break;
            case R.id.btn_how_to_set:
                IntentHelper.openWebView(this, CommonConfig.getHelpIndexUrl(),
                        getString(R.string.device_manager_connect_help_title));
                break;
            case R.id.btn_how_to_connect_device:
                IntentHelper.openWebView(this, CommonConfig.getHelpIndexUrl(),
                        getString(R.string.device_manager_connect_help_title));
                break;
            case R.id.device_manager_wifi_settings:
                IntentHelper.openWifiSettings(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter intentFilter) {
        // These action strings must match the names compared in onReceive. The search-state action
        // is registered but has no branch there.
        intentFilter.addAction("ACTION_MULTISCREEN_SERVICE_STATE_CHANGE");
        intentFilter.addAction("ACTION_MULTISCREN_SERVICE_UPDATE");
        intentFilter.addAction("ACTION_MULTISCREEN_SERVICE_SEARCH_STATE_CHANGE");
        intentFilter.addAction("ACTION_NETWORK_CHANGED");
    }

    @Override
    public void onReceive(String action, int flag, Bundle bundle) {
        // Two actions are compared ignoring case and the network action exactly. An action
        // matching no branch, such as the search-state change, skips the restyle but still
        // refreshes the list below.
        if ("ACTION_MULTISCREN_SERVICE_UPDATE".equalsIgnoreCase(action)) {
            LogManager.d(TAG, "ACTION_MULTISCREN_SERVICE_UPDATE");
            changeStyle();
        } else if ("ACTION_MULTISCREEN_SERVICE_STATE_CHANGE"
                .equalsIgnoreCase(action)) {
            LogManager.d(TAG, "ACTION_MULTISCREEN_SERVICE_STATE_CHANGE");
            changeStyle();
        } else if ("ACTION_NETWORK_CHANGED".equals(action)) {
            LogManager.d(TAG, "ACTION_NETWORK_CHANGED");
            changeStyle();
        }
        // Runs for every received action. The shared list is emptied and refilled from the
        // manager, then handed back to the adapter.
        devices.clear();
        devices.addAll(deviceConManager.getDeviceList());
        adapter.setData(devices);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only marks the result as cancelled. The key is still passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean setNavBarOverlay() {
        return true;
    }
}
