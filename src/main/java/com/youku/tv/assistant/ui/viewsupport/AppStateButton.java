/*
 * Renders the action area of one app row from the state string of its AppInfo. Depending on that
 * state it shows an install button, an update button (plus an uninstall button outside the
 * JINGPINAPP list), a spinner while work is in progress, or, for installed apps, an "installed"
 * label in JINGPINAPP and an uninstall button elsewhere. Callers set the AppInfo and list type
 * before calling initButton, which clears and rebuilds the children each time. Every action first
 * checks for a connected TV, then passes a DownloadAppInfo converted from the AppInfo to the
 * AppListManager. Tapping the spinner cancels a download or install, rolls the state back and
 * broadcasts list refreshes.
 */
package com.youku.tv.assistant.ui.viewsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.AppListManager;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.models.AppInfo;
import com.youku.tv.assistant.models.AppInfoState;
import com.youku.tv.assistant.models.DownloadAppInfo;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;

/**
 * 根据应用状态显示安装、升级、卸载按钮, 已安装提示或进度动画
 */
public class AppStateButton extends LinearLayout {
	private static final String TAG = AppStateButton.class.getSimpleName();

	/**
	 * 按钮对应的应用信息
	 */
	private AppInfo appInfo;
	/**
	 * 按钮所在的列表类型, 如精品应用 JINGPINAPP
	 */
	private String appListType;
	private String packageName;
	private AppListManager mAppListManager;

	/**
	 * Pixel sizes read once by initData and reused by every child built afterwards.
	 */
	private int btnWidth, btnHeight, bottomMargin, rightMargin;

	public AppStateButton(Context context) {
		super(context);
		initData();
	}

	public AppStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
	}

	public AppStateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData();
	}

	/**
	 * Replaces all children with a single clickable indeterminate spinner the size of one button,
	 * so a tap on it reaches progressClick. It is used by initButton for in-progress states and
	 * right after an uninstall request.
	 */
	private void initProgress() {
		this.removeAllViews();
		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setClickable(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				btnWidth, btnHeight);
		params.rightMargin = rightMargin;
		progressBar
				.setIndeterminateDrawable(getResources()
						.getDrawable(
								R.drawable.icon_app_install_progressbar_loading_anim));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		progressBar.setLayoutParams(params);
		this.addView(progressBar);

		progressBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressClick();
			}
		});
	}

	/**
	 * Appends to the layout without clearing it, relying on initButton having removed the old
	 * children first.
	 */
	private void installed() {

		if ("JINGPINAPP".equals(appListType)) {
			TextView tv = new TextView(getContext());
			tv.setText(getResources().getString(R.string.app_state_installed));
			tv.setTextColor(getResources().getColor(
					R.color.device_manager_connected_text));
			tv.setTextSize(15);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					btnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			tv.setLayoutParams(params);
			this.addView(tv);
		} else {
			Button uninstallBtn = new Button(getContext());
			uninstallBtn
					.setBackgroundResource(R.drawable.button_style4_applist_setting_selector);
			uninstallBtn.setTextColor(getResources().getColorStateList(
					R.drawable.text_style4_selector));
			uninstallBtn.setText(AppContext2.getInstance().getString(
					R.string.app_state_uninstall));

			setButtonSytle(uninstallBtn);
			uninstallBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isSupportADB()) {
						mAppListManager.initAppListListener2();
						DownloadAppInfo downloadAppInfo = mAppListManager.toDownloadAppInfo(appInfo);
						// The state becomes UNINSTALLING before the spinner appears, so a later
						// initButton on the same AppInfo also shows the spinner.
						appInfo.setState(AppInfoState.UNINSTALLING.toString());
						mAppListManager.uninstall(downloadAppInfo);
						initProgress();
					}
				}
			});
		}

	}

	/**
	 * 当前手机是否已连接电视, 未连接时发送广播通知
	 */
	private boolean isSupportADB() {
		// Returns true only when a device exists and reports itself connected. Otherwise it sends
		// the ACTION_NO_CONNECT broadcast as a side effect, so it is called only once the user has
		// asked for an action.
		boolean isSupport = false;
		TargetDevice device = DeviceConnectionManager.getInstance()
				.getConnectedDevice();
		if (device != null && device.isConnected()) {
			isSupport = true;
		}

		if (!isSupport) {
			AppContext2
					.getInstance()
					.getBroadcastManager().send("ACTION_NO_CONNECT", 1048576);
			Logger.d(TAG, "getData(), adb devices is null");
		}
		return isSupport;
	}

	private void progressClick() {
		// Only the four download and install states below are cancelled; in any other state,
		// UNINSTALLING included, the tap only logs.
		Logger.d(TAG, "progressClick() , appInfo.getState() = " + appInfo.getState());
		DownloadAppInfo downloadInfo = mAppListManager.toDownloadAppInfo(appInfo);
		if (appInfo.getState().equals(AppInfoState.DOWNLOADING.toString())
				|| appInfo.getState().equals(
						AppInfoState.INSTALLING.toString())
						|| appInfo.getState().equals(
								AppInfoState.UPDATE_DOWNLOADING.toString())
								|| appInfo.getState().equals(
										AppInfoState.UPDATE_INSTALLING.toString())) {
			mAppListManager.initAppListListener2();
			mAppListManager.removeDownload2(downloadInfo);
			// Rolls the state back: DOWNLOADING or INSTALLING becomes INSTALL, and
			// UPDATE_DOWNLOADING or UPDATE_INSTALLING becomes UPDATE, so the next initButton shows
			// the button the user started from.
			if (appInfo.getState()
					.equals(AppInfoState.DOWNLOADING.toString())
					|| appInfo.getState().equals(
							AppInfoState.INSTALLING.toString())) {
				appInfo.setState(AppInfoState.INSTALL.toString());
			} else if (appInfo
					.getState()
					.equals(AppInfoState.UPDATE_DOWNLOADING
							.toString())
							|| appInfo
							.getState()
							.equals(AppInfoState.UPDATE_INSTALLING
									.toString())) {
				appInfo.setState(AppInfoState.UPDATE.toString());
			}
			// The spinner is not replaced here; the state is pushed to the manager and the two
			// broadcasts leave the redraw to the list screens.
			mAppListManager.syncState(appListType, appInfo);

			AppContext2
			.getInstance()
			.getBroadcastManager().send(
					"ACTION_UPDATE_JINGPIN_APP_LIST",
					1048576);

			AppContext2
			.getInstance()
			.getBroadcastManager().send(
					"ACTION_REFRESH_REMOTE_APP_LIST",
					1048576);
		}
	}

	public void initButton() {
		// Needs setAppInfo to have been called with a non-null state, or state.equals throws. A
		// state that matches no branch leaves the view empty, because removeAllViews has already
		// run.
		String state = this.appInfo.getState();
		packageName = this.appInfo.getPackage_name();
		this.removeAllViews();

		if (state.equals(AppInfoState.INSTALL.toString())) {
			Button installBtn = new Button(getContext());
			installBtn.setText(AppContext2.getInstance().getString(
					R.string.app_state_install));

			installBtn.setBackgroundResource(R.drawable.button_style3_playlist_rescan_setting_selector);
			installBtn.setTextColor(getResources().getColorStateList(
					R.drawable.text_style3_selector));
			setButtonSytle(installBtn);
			installBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isSupportADB()) {
						mAppListManager.initAppListListener2();
						DownloadAppInfo downloadAppInfo = mAppListManager.toDownloadAppInfo(appInfo);
						// Install neither changes the state nor shows the spinner here, so the
						// install button stays until the row is rebuilt.
						mAppListManager.startDownload2(downloadAppInfo);
					}
				}
			});
		} else if (state.equals(AppInfoState.INSTALLING.toString())
				|| state.equals(AppInfoState.DOWNLOADING.toString())
				|| state.equals(AppInfoState.UNINSTALLING.toString())
				|| appInfo.getState().equals(
						AppInfoState.UPDATE_DOWNLOADING.toString())
						|| appInfo.getState().equals(
								AppInfoState.UPDATE_INSTALLING.toString())) {

			initProgress();
		} else if (state.equals(AppInfoState.INSTALLED.toString())) {
			installed();
		} else if (state.equals(AppInfoState.UPDATE.toString())) {
			Button updateBtn = new Button(getContext());
			updateBtn.setText(AppContext2.getInstance().getString(
					R.string.app_state_update));

			updateBtn
					.setBackgroundResource(R.drawable.button_style3_applist_update_selector);
			updateBtn.setTextColor(getResources().getColorStateList(
					R.drawable.text_style3_selector));
			setButtonSytle(updateBtn);
			updateBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isSupportADB()) {
						mAppListManager.initAppListListener2();
						DownloadAppInfo downloadAppInfo = mAppListManager.toDownloadAppInfo(appInfo);
						// Setting forceDownload to 1 is the only difference from the install
						// request.
						downloadAppInfo.forceDownload = 1;
						AppListManager.getInstance(getContext())
						.startDownload2(downloadAppInfo);
					}
				}
			});

			// The second button is added only outside JINGPINAPP. Both buttons get the same size
			// and right margin, so they sit side by side in this horizontal LinearLayout.
			if (!"JINGPINAPP".equals(appListType)) {
				Button uninstallBtn = new Button(getContext());
				uninstallBtn.setText(AppContext2.getInstance().getString(
						R.string.app_state_uninstall));
				uninstallBtn
						.setBackgroundResource(R.drawable.button_style4_applist_setting_selector);
				uninstallBtn.setTextColor(getResources().getColorStateList(
						R.drawable.text_style4_selector));
				setButtonSytle(uninstallBtn);
				uninstallBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isSupportADB()) {
							// The spinner replaces both buttons before the uninstall request is
							// sent.
							initProgress();
							DownloadAppInfo downloadAppInfo = mAppListManager
									.toDownloadAppInfo(appInfo);
							mAppListManager.initAppListListener2();
							mAppListManager.uninstall(downloadAppInfo);
						}
					}
				});
			}
		}
	}

	public void initData() {
		// Called by each constructor, so the manager and sizes are ready before any button is
		// built.
		this.mAppListManager = AppListManager.getInstance(getContext());

		btnWidth = getResources().getDimensionPixelSize(
				R.dimen.applist_button_width);
		btnHeight = getResources().getDimensionPixelSize(
				R.dimen.applist_button_height);
		bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.applist_button_bottomMargin);
		rightMargin = getResources().getDimensionPixelSize(
				R.dimen.applist_button_rightMargin);
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public void setAppListType(String appListType) {
		this.appListType = appListType;
	}

	/**
	 * Besides sizing the button, this adds it to the layout, so callers must not add it a second
	 * time.
	 */
	public void setButtonSytle(Button button) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				btnWidth, btnHeight);
		params.rightMargin = rightMargin;
		button.setLayoutParams(params);
		this.addView(button);
	}

}
