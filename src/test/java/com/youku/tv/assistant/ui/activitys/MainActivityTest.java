/*
 * Exercises MainActivity against the web API server with Wi-Fi connected. It covers the three tabs
 * and their content, the nav bar's actions and "more" menu, the gesture item that appears while a
 * TvBox with a remote is connected, the automatic upgrade check at start, and the double back
 * press that kills the process. setUp waits for app init before each test. The helpers read the
 * next started activity and collect the texts a page shows.
 */
package com.youku.tv.assistant.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.AppUpgradeManager;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.models.AppUpgradeInfo;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.UserInfo;
import com.youku.tv.assistant.services.AppUpgradeService;
import com.youku.tv.assistant.services.AssistantService;
import com.youku.tv.assistant.ui.activitys.login.LoginActivity;
import com.youku.tv.assistant.ui.activitys.login.PersonalCenterActivity;
import com.youku.tv.assistant.ui.activitys.setting.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.TvBox;
import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private WebApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandIns.startWebApi();
        app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Wi-Fi is registered as connected before the init wait below, so init runs with it in
        // place.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The loop has no bound, so an init that never completes hangs the test.
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(100);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabsShowTheStandInsContentAndTheNavBarOpensEachScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The control bar at the bottom of the screen.
        View bar = main.findViewById(R.id.layout_overlay_content).findViewById(R.id.layout_playlist_connect_area);
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        assertTrue(bar.isShown());
        // The bar's top plus its height equals the window height, so its bottom edge sits exactly
        // on the bottom of the window.
        assertEquals(main.getWindow().getDecorView().getHeight(), at[1] + bar.getHeight());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        List<List<String>> tabs = new ArrayList<List<String>>();
        int[] tabIds = {R.id.layout_navbar_tab_playlist, R.id.layout_navbar_tab_videolist, R.id.layout_navbar_tab_applist};
        String[] tabTitles = {"播单", "片库", "应用"};
        for (int page = 0; page < 3; page++) {
            assertEquals(tabTitles[page], ((TextView) main.findViewById(tabIds[page])).getText().toString());
            // Each tab gets 2 s to load, and then the pager child at the tab's index is read. This
            // relies on the pager's children being in page order.
            main.findViewById(tabIds[page]).performClick();
            StandIns.run(2000);
            tabs.add(texts(pager.getChildAt(page)));
        }
        // The web API stand-in's default play list, its channels and a film, and its apps.
        assertTrue(tabs.get(0).contains("长安夜话"));
        assertTrue(tabs.get(1).containsAll(List.of("电影", "电视剧", "综艺", "星际邮差")));
        assertTrue(tabs.get(2).contains("天气大屏"));

        ViewGroup actions = (ViewGroup) main.navBarLayout.findViewById(R.id.layout_nav_bar_action);
        assertEquals(2, actions.getChildCount()); // search and "more"; no gesture item without a box
        actions.getChildAt(0).performClick();
        assertEquals(SearchActivity.class.getName(), nextScreen());
        // Each call to more reopens the popup, so the rows are checked one screen start at a time:
        // 0 is login, 1 is the web page, 2 is settings.
        assertEquals(LoginActivity.class.getName(), more(main, 0));
        assertEquals(WebViewActivity.class.getName(), more(main, 1));
        assertEquals(SettingsActivity.class.getName(), more(main, 2));
    }

    @Test
    public void moreMenuOffersThePersonalCenterWhenLoggedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after the activity is built, yet the menu's first row becomes personal center. So
        // the menu reads userInfo when it opens, not at build time. The finally block clears
        // userInfo again because AppContext2 is shared by later tests.
        AppContext2.getInstance().userInfo = new UserInfo();
        try {
            ViewGroup actions = (ViewGroup) main.navBarLayout.findViewById(R.id.layout_nav_bar_action);
            // The last action child is the "more" button.
            actions.getChildAt(actions.getChildCount() - 1).performClick();
            TextView first = (TextView) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0);
            assertEquals(main.getString(R.string.personal_center), first.getText().toString());
            first.performClick();
            assertEquals(PersonalCenterActivity.class.getName(), nextScreen());
        } finally {
            AppContext2.getInstance().userInfo = null;
        }
    }

    @Test
    public void gestureItemShowsWhileABoxWithARemoteIsConnected() throws Exception {
        TvBox tv = new TvBox("Living room TV", "box-a", "127.0.0.2", 0, 1800).start();
        // Only built here. It is created and started after MainActivity exists, and destroyed in
        // the finally block.
        ServiceController<AssistantService> service = Robolectric.buildService(AssistantService.class);
        try {
            System.setProperty("multiscreen.discovery.address", tv.discoveryAddress());
            System.setProperty("multiscreen.search.ms", "600");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The service that the app starts at its init, which searches on the Wi-Fi.
            service.create().startCommand(0, 1);
            // Waits up to 50 × 100 ms = 5 s for discovery to list a device. If none is found, the
            // get(0) below throws.
            for (int i = 0; i < 50 && DeviceConnectionManager.getInstance().getDeviceList().isEmpty(); i++) {
                StandIns.run(100);
            }
            DeviceConnectionManager.getInstance().connectDevice(DeviceConnectionManager.getInstance().getDeviceList().get(0));
            StandIns.run(1000);
            ViewGroup actions = (ViewGroup) main.navBarLayout.findViewById(R.id.layout_nav_bar_action);
            // With a box connected there are three actions, and the first of them is now the
            // gesture item.
            assertEquals(3, actions.getChildCount());
            actions.getChildAt(0).performClick();
            assertEquals(SimpleGestureControllerActivity.class.getName(), nextScreen());
        } finally {
            service.destroy();
            tv.stop();
            System.clearProperty("multiscreen.discovery.address");
        }
    }

    @Test
    public void startAsksForAnUpgradeCheckAndOffersTheUpgradeWhenTold() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent check;
        // Skips other service starts until the upgrade service's start appears. A do-while is used
        // so the first recorded start is examined too.
        do {
            check = shadowOf(app).getNextStartedService();
        } while (!check.getComponent().getClassName().equals(AppUpgradeService.class.getName()));
        assertEquals("auto", check.getStringExtra("check_type"));
        // A one-element array lets the anonymous callback store its result.
        final AppUpgradeInfo[] info = new AppUpgradeInfo[1];
        // Fetches the upgrade info from the server directly, then hands it to MainActivity through
        // the broadcast manager under ACTION_SHOW_UPGRADE_INFO.
        AppUpgradeManager.getInstance(app).requestUpgradeInfo("auto", new IHttpRequest.IHttpRequestCallBack<AppUpgradeInfo>() {
            public void onSuccess(HttpRequestManager<AppUpgradeInfo> manager) {
                info[0] = manager.getDataObject();
            }

            public void onFailed(String error) {
            }
        });
        StandIns.run(1000);
        Bundle data = new Bundle();
        data.putSerializable("UPGRADE_INFO", info[0]);
        AppContext2.getInstance().getBroadcastManager().send("ACTION_SHOW_UPGRADE_INFO", 1048576, data);
        StandIns.run(200);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backTwiceWithinFiveSecondsExits() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press is consumed and only shows the exit toast. The process must still
        // be alive until the second press, which here follows immediately, well within the five
        // seconds.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.asst_toast_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Opens the "more" menu and taps its row; tells which screen opened. */
    private String more(MainActivity main, int row) {
        ViewGroup actions = (ViewGroup) main.navBarLayout.findViewById(R.id.layout_nav_bar_action);
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(row).performClick();
        return nextScreen();
    }

    private String nextScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** The texts a page shows, with the names of the shows in its lists. */
    private static List<String> texts(View view) {
        // Walks the view tree depth first. A shown TextView contributes its text, an AdapterView
        // contributes the showname of each PlayInfoBean item, and every ViewGroup then recurses
        // into its children.
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        // Reads adapter items rather than row views, so shows that are off screen or not laid out
        // still count.
        if (view instanceof AdapterView) {
            for (int i = 0; i < ((AdapterView<?>) view).getCount(); i++) {
                Object item = ((AdapterView<?>) view).getItemAtPosition(i);
                if (item instanceof PlayInfoBean) {
                    out.add(((PlayInfoBean) item).showname);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
