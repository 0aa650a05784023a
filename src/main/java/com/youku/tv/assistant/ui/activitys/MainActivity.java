/*
 * Hosts the app's main screen: a three-page ViewPager holding the playlist, film library and app
 * list fragments, switched by swiping or by tapping one of three tab labels placed in the
 * navigation bar. A tab click moves the pager using the label's integer tag. Each page selection
 * calls refreashTab to restyle the labels, so the tags, the fragment order and the refreashTab
 * branches must stay in step. Broadcasts about device connection or multiscreen service changes
 * reinstall the navbar menu listener, and an upgrade broadcast opens an upgrade dialog. Back must
 * be pressed twice within five seconds to exit; the exit path clears notifications, closes
 * discovery and saves download ids before killing the process.
 */
package com.youku.tv.assistant.ui.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.CommonConfig;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.manager.AppListManager;
import com.youku.tv.assistant.manager.AppUpgradeManager;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.models.AppUpgradeInfo;
import com.youku.tv.assistant.ui.activitys.login.LoginActivity;
import com.youku.tv.assistant.ui.activitys.login.PersonalCenterActivity;
import com.youku.tv.assistant.ui.activitys.setting.SettingsActivity;
import com.youku.tv.assistant.ui.adapters.BaseFragmentPagerAdapter;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;
import com.youku.tv.assistant.ui.fragmnets.AppListMainFragment;
import com.youku.tv.assistant.ui.fragmnets.BaseFragment;
import com.youku.tv.assistant.ui.fragmnets.FilmLibraryFragment;
import com.youku.tv.assistant.ui.fragmnets.PlayListFragment;
import com.youku.tv.assistant.ui.navigation.Menu2;
import com.youku.tv.assistant.ui.navigation.MenuItem;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;
import com.youku.tv.assistant.ui.navigation.NavBarMenuListener;
import com.youku.tv.assistant.ui.notifications.PlayControlNotification;
import com.youku.tv.assistant.ui.virtualcontroller.PlayVirtualControllerPage;
import com.youku.tv.assistant.utils.IntentHelper;
import com.youku.tv.assistant.utils.ToastUtils;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

	private ViewPager mPager;
	private BaseFragmentPagerAdapter adapter;
	private TextView playListTabView;
	private TextView videolistTabView;
	private TextView applistTabView;
	private Dialog upgradeDialog = null;
	private static final String TAG = "MainActivity";

	/**
	 * Time of the press that showed the exit hint. It is zero until the first back press, which
	 * the back handler treats as "never pressed".
	 */
	private long mLastClickTime;
	private long mCurrentClickTime;
	/**
	 * Window in milliseconds within which a second back press exits the app instead of showing the
	 * hint again.
	 */
	private final static long CLICK_INTERNAL_TIME = 5000;
	/**
	 * Each tab label carries its page index as an Integer tag set in initTab. Selecting that page
	 * fires onPageSelected, which restyles the tabs.
	 */
	private View.OnClickListener onTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem((Integer)v.getTag());
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			refreashTab();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	@Override
	protected boolean registerReceiver() {
		return true;
	}

	/**
	 * Tags the three labels 0, 1 and 2 to match the order in which initDate adds fragments to the
	 * adapter; a mismatch would make a tab open the wrong page. refreashTab dereferences these
	 * views, so this must run before initDate reaches refreashTab.
	 */
	private void initTab(LinearLayout parent)
	{
		playListTabView = (TextView)parent.findViewById(R.id.layout_navbar_tab_playlist);
		videolistTabView = (TextView)parent.findViewById(R.id.layout_navbar_tab_videolist);
		applistTabView = (TextView)parent.findViewById(R.id.layout_navbar_tab_applist);

		playListTabView.setTag(Integer.valueOf(0));
		videolistTabView.setTag(Integer.valueOf(1));
		applistTabView.setTag(Integer.valueOf(2));

		playListTabView.setOnClickListener(onTabClickListener);
		videolistTabView.setOnClickListener(onTabClickListener);
		applistTabView.setOnClickListener(onTabClickListener);

	}

	@Override
	protected void setBroadcaseFilter(IntentFilter intentfilter) {
		// Upgrade broadcast; onReceive reads its payload from the UPGRADE_INFO key of the data
		// Bundle.
		intentfilter.addAction("ACTION_SHOW_UPGRADE_INFO");
		//当设备连接状态发生变化时，更新Title上的菜单项
		intentfilter.addAction("ACTION_MULTISCREN_DLNA_CONNECTION_CHANGE");
		//当MultiScreenService发生变化时，更新Title上的菜单项
		intentfilter.addAction("ACTION_MULTISCREN_SERVICE_UPDATE");
	}

	@Override
	protected void findViewById() {
		mPager = (ViewPager) findViewById(R.id.pager);
		// A limit of three pages on each side means that, with only three pages, all fragments
		// stay alive while swiping.
		mPager.setOffscreenPageLimit(3);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected boolean showPlayControlLayout() {
		return true;
	}

	@Override
	protected void initDate(Bundle savedInstanceState) {

		mPager.setOnPageChangeListener(pageChangeListener);
		// The order in which fragments are added here fixes page indices 0, 1 and 2, which the tab
		// tags and the refreashTab branches rely on.
		ArrayList<BaseFragment> fl = new ArrayList<BaseFragment>();
		fl.add(new PlayListFragment());
		fl.add(new FilmLibraryFragment());
		fl.add(new AppListMainFragment());
		adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fl);
		mPager.setAdapter(adapter);
		// Styles the initially selected page directly, because no swipe or tap has fired
		// onPageSelected yet.
		refreashTab();

		//检查升级
		AppUpgradeManager.getInstance(getApplicationContext()).checkUpgrade("auto");

		// Posted to the pager's message queue, so the cookie refresh runs after initDate returns
		// rather than inline. It runs only when user info is present.
		mPager.post(new Runnable() {
			@Override
			public void run() {
				//更新cookie
				if(AppContext2.getInstance().userInfo != null){
					//已经登陆
					RemoteApi api = new RemoteApi();
					api.updateCookie();
				}
			}
		});
	}

	@Override
	public void initTitle(NavBarLayout mNavBarLayout) {
		// Inflated with a null parent, so the root's own layout params are dropped; the
		// wrap-width, match-height params passed to addCustomView apply instead.
		LinearLayout layoutView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_navbar_tab, null);
		initTab(layoutView);
		mNavBarLayout.addCustomView(layoutView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mNavBarLayout.setHomeIcon(0);
		mNavBarLayout.setTitle(null);
		// onReceive reinstalls the same listener when connection or service state changes, so
		// getMenu rereads the connected device.
		setNavBarMenuListener(mNavBarLayout);
		super.initTitle(mNavBarLayout);
	}

	/**
	 * Back is handed to the base class while the panel is expanded; otherwise it uses the
	 * two-press exit below. Volume keys go to the virtual controller fragment while the panel is
	 * expanded, and to the base class when it is not.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isPanelExpanded()) {
				result = super.onKeyDown(keyCode, event);
			} else {
				mCurrentClickTime = System.currentTimeMillis();
				// Example: a press at t=10000 stores 10000 and shows the hint. A press at 13000 is
				// 3000 later, not over 5000, so the app exits. A press at 16000 would be 6000
				// later, so it would show the hint and restart the window.
				if(mLastClickTime == 0 || mCurrentClickTime - mLastClickTime > CLICK_INTERNAL_TIME ){
					ToastUtils.showShort(getApplicationContext(), R.string.asst_toast_exit_app);
					mLastClickTime = mCurrentClickTime;
					result = true;
				}else{
					// Notifications are cancelled, the client's default mDNS is closed when a
					// client instance exists, and download ids are saved, all before killProcess,
					// because nothing after that call can be relied on to run.
					new PlayControlNotification().cancelAll2();
					//退出应用
					MultiScreenClientService mss = MultiScreenClientService.getInstance();
					if(mss != null){
						mss.closeDefaultMDNS();
					}
					//保存下载信息
					AppListManager.getInstance(this).saveDownloadIds();
					android.os.Process.killProcess(android.os.Process.myPid());
					result = super.onKeyDown(keyCode, event);
				}
			}
		} else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
			if (isPanelExpanded()) {
				// Relies on the virtual controller fragment being attached under this id whenever
				// the panel is expanded.
				PlayVirtualControllerPage fragment = (PlayVirtualControllerPage)findFragment(R.id.virtual_controller_fragment);
				result = fragment.onKeyDownInFragment(keyCode, event);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
			if (isPanelExpanded()) {
				PlayVirtualControllerPage fragment = (PlayVirtualControllerPage)findFragment(R.id.virtual_controller_fragment);
				result = fragment.onKeyDownInFragment(keyCode, event);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle data) {
		// The base class handles every action first; the branches below only add this screen's
		// reactions.
		super.onReceive(action, resultCode, data);
		FileLogger.debug(TAG, "onReceive action : " +  action);
		if("ACTION_MULTISCREN_DLNA_CONNECTION_CHANGE".equals(action)){
			//设备连接状态发生变化
			setNavBarMenuListener(navBarLayout);
		}else if("ACTION_MULTISCREN_SERVICE_UPDATE".equals(action)){
			//MultiScreenService发生变化
			setNavBarMenuListener(navBarLayout);
		}else if("ACTION_SHOW_UPGRADE_INFO".equals(action) && data != null){
			// A null Bundle never reaches this point. A missing payload, or one whose getData() is
			// null, shows no dialog.
			AppUpgradeInfo info = (AppUpgradeInfo)data.getSerializable("UPGRADE_INFO");
			if(info != null && info.getData() != null){
				showUpgradeDialog(info);
			}
		}
	}



	/**
	 * getMenu builds a fresh menu on each call. The gesture item (id 0) is added only when a
	 * connected device has remote nodes; search (1), login or personal center (11), help (12) and
	 * about (13) are always added. These ids must match the cases in accept.
	 */
	private void setNavBarMenuListener(NavBarLayout navbar){
		navbar.setNavBarMenuListener(new NavBarMenuListener() {
			@Override
			public Menu2 getMenu() {
				Menu2 menu = new Menu2();
				TargetDevice device = DeviceConnectionManager.getInstance().getConnectedDevice();
				if(device != null && device.hasRemoteNodes()){
					//已连接了盒子
					menu.addItem(0, R.drawable.icon_gesture, R.string.common_gesture, true).setShowAsAction(0);
				}
				menu.addItem(1, R.drawable.icon_search, R.string.common_search, true).setShowAsAction(0);
				menu.addItem(11, R.drawable.portrait_deault, R.string.common_login, false);
				menu.addItem(12, R.drawable.icon_help, R.string.title_help_menu, false);
				menu.addItem(13, R.drawable.icon_about, R.string.title_about_menu, false);
				return menu;
			}

			@Override
			public void onMenuShow(Menu2 menu){
				// Item 11 is relabelled each time the menu is shown, because the user may log in
				// or out after getMenu built it.
				if(AppContext2.getInstance().userInfo != null){
					//已经登陆
					menu.findById(11).setTitleRes(R.string.personal_center);
				}else{
					menu.findById(11).setTitleRes(R.string.common_login);
				}
			}

			@Override
			public boolean accept(MenuItem item) {
				// Returns true for every id, including any that has no case here.
				switch (item.getId()){
					case 12:{
						IntentHelper.openWebView(MainActivity.this, CommonConfig.getHelpIndexUrl(), getString(R.string.device_manager_connect_help_title));
						break;
					}
					case 13:{
						Intent i = new Intent(MainActivity.this, SettingsActivity.class);
						MainActivity.this.startActivity(i);
						break;
					}
					case 11:{
						//登录
						if(AppContext2.getInstance().userInfo == null){
							// Item 11 opens login when there is no user info and the personal
							// center otherwise, mirroring the label onMenuShow chose.
							Intent it = new Intent(MainActivity.this, LoginActivity.class);
							MainActivity.this.startActivity(it);
						}else{
							Intent it = new Intent(MainActivity.this, PersonalCenterActivity.class);
							MainActivity.this.startActivity(it);
						}
						break;
					}
					case 0: {
						Intent it = new Intent();
						it.setClass(MainActivity.this, SimpleGestureControllerActivity.class);
						MainActivity.this.startActivity(it);
						break;
					}
					case 1: {
						IntentHelper.openSearch(MainActivity.this);
						break;
					}
				}

				return true;
			}
		});
	}

	/**
	 * Gives the selected tab the rounded background and 18sp text and resets the other two to no
	 * background and 16sp. An index outside 0 to 2 leaves the labels unchanged.
	 */
	public void refreashTab()
	{
		int curItem = mPager.getCurrentItem();
		if(curItem == 0)
		{
			playListTabView.setBackgroundResource(R.drawable.background_corners_icon);
			videolistTabView.setBackgroundDrawable(null);
			applistTabView.setBackgroundDrawable(null);

			playListTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			videolistTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			applistTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		else if (curItem == 1)
		{
			playListTabView.setBackgroundDrawable(null);
			videolistTabView.setBackgroundResource(R.drawable.background_corners_icon);
			applistTabView.setBackgroundDrawable(null);

			playListTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			videolistTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			applistTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		else if (curItem == 2)
		{
			playListTabView.setBackgroundDrawable(null);
			videolistTabView.setBackgroundDrawable(null);
			applistTabView.setBackgroundResource(R.drawable.background_corners_icon);

			playListTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			videolistTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			applistTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
	}

	private void showUpgradeDialog(AppUpgradeInfo upgradeInfo){
		// A new dialog is created only when none exists or the previous one is no longer showing,
		// so repeated upgrade broadcasts do not stack dialogs.
		if(upgradeDialog == null || !upgradeDialog.isShowing()){
			upgradeDialog = AppUpgradeManager.getInstance(getApplicationContext()).createUpgradeDialog(
					this, upgradeInfo, "auto");
			upgradeDialog.show();
		}
	}
}
