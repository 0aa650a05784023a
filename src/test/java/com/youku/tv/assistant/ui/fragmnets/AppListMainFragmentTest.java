/*
 * Tests the apps tab, with AppListMainFragment placed in Host. The tab has a featured list
 * (JINGPINAPP) and the my-apps page 我的 (MYAPP), and the tests run against a WebApiServer and one
 * or two TvBox instances. openTab puts the app on Wi-Fi, starts the server and a box holding a
 * chess app, and starts AssistantService. It then opens Host and waits for five featured apps. A
 * row's button is read either from a fresh AppInfoListAdapter view or from the 我的 list shown on
 * screen. Every asynchronous step is given at most 10 s through waitFor. tearDown stops everything
 * and clears the singletons and prefs that outlive a test.
 */
package com.youku.tv.assistant.ui.fragmnets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.TvCast;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.AppListManager;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.models.AppInfo;
import com.youku.tv.assistant.models.AppInfoState;
import com.youku.tv.assistant.services.AssistantService;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.adapters.AppInfoListAdapter;
import com.youku.tv.assistant.ui.deviceconnection.DeviceRegistry;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;
import com.youku.tv.assistant.ui.viewsupport.AppStateButton;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshListView;

import com.youku.tv.assistant.utils.DlnaConnectionStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.TvBox;
import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppListMainFragmentTest {

    /**
     * Supplies the fragment under test to FragmentHost; it is a public static class so Robolectric
     * can build it by class.
     */
    public static class Host extends FragmentHost<AppListMainFragment> {
        @Override
        protected AppListMainFragment newFragment() {
            return new AppListMainFragment();
        }
    }

    private WebApiServer web;
    private TvBox tv;
    private TvBox otherTv;
    private ServiceController<AssistantService> service;
    private ActivityController<Host> host;
    private AppListManager manager;

    /** The app started on the Wi-Fi with the stand-in TV found, and the apps tab open. */
    private void openTab(boolean helperInstalled) throws Exception {
        // Set back to false in tearDown.
        ShadowView.setUseRealViewAnimations(true);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        web = StandIns.startWebApi();
        tv = new TvBox("客厅盒子", "mibox3", "127.0.9.41", 0, 60).start();
        // Set before the service is started. The second test passes false and expects connecting
        // to put the helper on the box.
        tv.helperInstalled = helperInstalled;
        // The box holds chess with version name 1.0.0, which the tests see as needing an update.
        tv.addApp("com.example.tv.chess", 100, "1.0.0", "象棋对弈");
        // otherTv joins discovery only when a test creates it before calling openTab.
        System.setProperty("multiscreen.discovery.address", tv.discoveryAddress() + (otherTv == null ? "" : "," + otherTv.discoveryAddress()));
        System.setProperty("multiscreen.search.ms", "600");
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(50);
        }
        // The first recorded service start is used to create and start AssistantService.
        service = Robolectric.buildService(AssistantService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        StandIns.run(1200);
        host = Robolectric.buildActivity(Host.class).setup();
        manager = AppListManager.getInstance(app);
        // Five featured apps are expected from the web API before any test step runs.
        waitFor(() -> manager.getAppList().size() == 5);
    }

    private void connect(TvBox box) {
        for (TargetDevice device : DeviceConnectionManager.getInstance().getDeviceList()) {
            // Boxes are matched by device name against box.host. With no match nothing is
            // connected, and the caller's next waitFor fails after 10 s.
            if (device.getDeviceName().equals(box.host)) {
                DeviceConnectionManager.getInstance().connectDevice(device);
            }
        }
    }

    @After
    public void tearDown() {
        host.destroy();
        service.destroy();
        tv.stop();
        if (otherTv != null) {
            otherTv.stop();
        }
        web.stop();
        DeviceRegistry.getInstance().reset();
        // the process lives on into the next test: forget what this one found and stored
        manager.getJingpinAppList().clear();
        MultiScreenClientService.getInstance().clearDefaultMDNSContext();
        DlnaConnectionStore.getPrefs(RuntimeEnvironment.getApplication()).edit().clear().commit();
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void featuredAppsShowTheirStateOnTheBoxInstallThereAndFallBackWhenTheDownloadFails() throws Exception {
        openTab(true);
        AppInfo weather = find(manager.getAppList(), "com.example.tv.weather");
        // Before any box is connected, tapping install opens the no-TV dialog instead, and its
        // know button closes it.
        button("JINGPINAPP", manager.getAppList(), weather).performClick();
        StandIns.run(100);
        Dialog noTv = ShadowDialog.getLatestDialog();
        assertTrue(noTv.isShowing());
        assertEquals(host.get().getString(R.string.device_manager_tips_devcie_has_not_connected),
                ((TextView) noTv.findViewById(R.id.dialog_title)).getText().toString());
        noTv.findViewById(R.id.know).performClick();

        connect(tv);
        // After connecting, the box's list gains chess, and the featured chess row moves to the
        // UPDATE state.
        waitFor(() -> has(manager.getJingpinAppList(), "com.example.tv.chess"));
        AppInfo chess = find(manager.getAppList(), "com.example.tv.chess");
        waitFor(() -> AppInfoState.UPDATE.toString().equals(chess.getState()));
        assertEquals(host.get().getString(R.string.app_state_update), button("JINGPINAPP", manager.getAppList(), chess).getText());

        // Installing weather puts it into the box's list and onto the box, in the INSTALLED state.
        button("JINGPINAPP", manager.getAppList(), weather).performClick();
        waitFor(() -> manager.getJingpinAppList().contains(weather));
        assertEquals(AppInfoState.INSTALLED.toString(), weather.getState());
        assertTrue(tv.apps.containsKey("com.example.tv.weather"));

        // With the server stopped, karaoke's download fails, so the error toast appears and
        // karaoke stays in the INSTALL state.
        web.stop();
        AppInfo karaoke = find(manager.getAppList(), "com.example.tv.karaoke");
        button("JINGPINAPP", manager.getAppList(), karaoke).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(host.get().getString(R.string.app_get_install_app_error), ShadowToast.getTextOfLatestToast());
        assertEquals(AppInfoState.INSTALL.toString(), karaoke.getState());
    }

    @Test
    public void theBoxGetsItsHelperAndListsItsAppsWhichUninstallFromThere() throws Exception {
        openTab(false);
        connect(tv);
        waitFor(() -> has(manager.getJingpinAppList(), "com.example.tv.chess"));
        assertTrue(tv.helperInstalled);
        AppInfo chess = find(manager.getJingpinAppList(), "com.example.tv.chess");

        Button update = button("MYAPP", manager.getJingpinAppList(), chess); // the version on the box is older: update, uninstall
        assertEquals(host.get().getString(R.string.app_state_update), update.getText());
        update.performClick();
        String uninstall = host.get().getString(R.string.app_state_uninstall);
        // While the update runs, the row may be missing or show something other than a Button; the
        // instanceof check covers both until it reads uninstall.
        waitFor(() -> myRowButton("象棋对弈") instanceof Button && uninstall.equals(((Button) myRowButton("象棋对弈")).getText().toString())); // updated: no spinner
        myRowButton("象棋对弈").performClick();
        // Uninstalling removes chess from both the manager's list and the box.
        waitFor(() -> !has(manager.getJingpinAppList(), "com.example.tv.chess"));
        assertFalse(tv.apps.containsKey("com.example.tv.chess"));
    }

    @Test
    public void afterASwitchMyAppsListTheNewBoxAndInstallsLandOnIt() throws Exception {
        // Created before openTab so that discovery finds both boxes.
        otherTv = new TvBox("卧室盒子", "mibox3", "127.0.9.42", 0, 60).start();
        otherTv.addApp("com.example.tv.radio", 3, "0.3", "收音机");
        openTab(true);
        connect(tv);
        waitFor(() -> myApps().contains("com.example.tv.chess"));

        connect(otherTv);
        // Waits for the switch to land before the refresh, so the reload reads the new box.
        waitFor(() -> otherTv.host.equals(DeviceConnectionManager.getInstance().getConnectedDevice().getDeviceName()));
        myList().setRefreshing(); // the user pulls 我的
        waitFor(() -> myApps().contains("com.example.tv.radio"));
        assertFalse(myApps().contains("com.example.tv.chess"));

        // After the switch, installs must reach otherTv only.
        button("JINGPINAPP", manager.getAppList(), find(manager.getAppList(), "com.example.tv.weather")).performClick();
        waitFor(() -> myApps().contains("com.example.tv.weather"));
        assertTrue(otherTv.apps.containsKey("com.example.tv.weather"));
        assertFalse(tv.apps.containsKey("com.example.tv.weather"));
    }

    private PullToRefreshListView myList() {
        // This is the tag FragmentPagerAdapter gives the page at position 1 of the pager, which is
        // 我的.
        Fragment page = host.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.app_list_viewpage + ":1");
        return (PullToRefreshListView) page.getView().findViewById(R.id.fragment_channel_listview);
    }

    /** The first button of the app's row in 我的, as the list shows it. */
    private View myRowButton(String title) {
        ListView list = myList().getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without an appName view are skipped.
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.appName);
            if (name != null && title.equals(name.getText().toString())) {
                return ((AppStateButton) list.getChildAt(i).findViewById(R.id.btn_operator)).getChildAt(0);
            }
        }
        return null;
    }

    /** The packages that 我的 shows, as its list's adapter has them. */
    private List<String> myApps() {
        ListAdapter adapter = myList().getRefreshableView().getAdapter();
        List<String> shown = new ArrayList<String>();
        // A null adapter gives an empty list, and items that are not AppInfo are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AppInfo) {
                shown.add(((AppInfo) adapter.getItem(i)).getPackage_name());
            }
        }
        return shown;
    }

    /** The first button of the app's row, as the list's adapter draws it. */
    private Button button(String type, List<AppInfo> list, AppInfo info) {
        BaseActivity activity = host.get();
        AppInfoListAdapter adapter = new AppInfoListAdapter(activity, type);
        adapter.setAppInfoList(list);
        // A new adapter draws the row from the list as it stands now, independent of what is on
        // screen. Its button runs the adapter's own click handling.
        View row = adapter.getView(list.indexOf(info), null, new FrameLayout(activity));
        return (Button) ((AppStateButton) row.findViewById(R.id.btn_operator)).getChildAt(0);
    }

    private static boolean has(List<AppInfo> list, String pkg) {
        for (AppInfo info : list) {
            if (pkg.equals(info.getPackage_name())) {
                return true;
            }
        }
        return false;
    }

    private static AppInfo find(List<AppInfo> list, String pkg) {
        for (AppInfo info : list) {
            if (pkg.equals(info.getPackage_name())) {
                return info;
            }
        }
        // The message lists the whole list, so a failure shows what was there.
        throw new AssertionError(pkg + " not in " + list);
    }

    /** Runs the app until the condition holds, at most 10 s, and fails the test if it never does. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // TvCast.waitFor returns false when 10000 ms pass without the condition, and assertTrue
        // turns that into a failure.
        assertTrue(TvCast.waitFor(condition, 10000));
    }
}
