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
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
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

import java.util.List;

import standin.TvBox;
import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppListMainFragmentTest {

    public static class Host extends FragmentHost<AppListMainFragment> {
        @Override
        protected AppListMainFragment newFragment() {
            return new AppListMainFragment();
        }
    }

    private WebApiServer web;
    private TvBox tv;
    private ServiceController<AssistantService> service;
    private ActivityController<Host> host;
    private AppListManager manager;

    /** The app started on the Wi-Fi with the stand-in TV found, and the apps tab open. */
    private void openTab(boolean helperInstalled) throws Exception {
        ShadowView.setUseRealViewAnimations(true);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        web = StandIns.startWebApi();
        tv = new TvBox("客厅盒子", "mibox3", "127.0.9.41", 0, 60).start();
        tv.helperInstalled = helperInstalled;
        tv.addApp("com.example.tv.chess", 100, "1.0.0", "象棋对弈");
        System.setProperty("multiscreen.discovery.address", tv.discoveryAddress());
        System.setProperty("multiscreen.search.ms", "600");
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(50);
        }
        service = Robolectric.buildService(AssistantService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        StandIns.run(1200);
        host = Robolectric.buildActivity(Host.class).setup();
        manager = AppListManager.getInstance(app);
        waitFor(() -> manager.getAppList().size() == 5);
    }

    private void connect() {
        for (TargetDevice device : DeviceConnectionManager.getInstance().getDeviceList()) {
            if (device.getDeviceName().equals(tv.host)) {
                DeviceConnectionManager.getInstance().connectDevice(device);
            }
        }
    }

    @After
    public void tearDown() {
        host.destroy();
        service.destroy();
        tv.stop();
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
        button("JINGPINAPP", manager.getAppList(), weather).performClick();
        StandIns.run(100);
        Dialog noTv = ShadowDialog.getLatestDialog();
        assertTrue(noTv.isShowing());
        assertEquals(host.get().getString(R.string.device_manager_tips_devcie_has_not_connected),
                ((TextView) noTv.findViewById(R.id.dialog_title)).getText().toString());
        noTv.findViewById(R.id.know).performClick();

        connect();
        waitFor(() -> has(manager.getJingpinAppList(), "com.example.tv.chess"));
        AppInfo chess = find(manager.getAppList(), "com.example.tv.chess");
        waitFor(() -> AppInfoState.UPDATE.toString().equals(chess.getState()));
        assertEquals(host.get().getString(R.string.app_state_update), button("JINGPINAPP", manager.getAppList(), chess).getText());

        button("JINGPINAPP", manager.getAppList(), weather).performClick();
        waitFor(() -> manager.getJingpinAppList().contains(weather));
        assertEquals(AppInfoState.INSTALLED.toString(), weather.getState());
        assertTrue(tv.apps.containsKey("com.example.tv.weather"));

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
        connect();
        waitFor(() -> has(manager.getJingpinAppList(), "com.example.tv.chess"));
        assertTrue(tv.helperInstalled);
        AppInfo chess = find(manager.getJingpinAppList(), "com.example.tv.chess");

        Button uninstall = button("MYAPP", manager.getJingpinAppList(), chess, 1); // the version on the box is older: update, uninstall
        assertEquals(host.get().getString(R.string.app_state_uninstall), uninstall.getText());
        uninstall.performClick();
        waitFor(() -> !has(manager.getJingpinAppList(), "com.example.tv.chess"));
        assertFalse(tv.apps.containsKey("com.example.tv.chess"));
    }

    private Button button(String type, List<AppInfo> list, AppInfo info) {
        return button(type, list, info, 0);
    }

    /** A button of the app's row, as the list's adapter draws it. */
    private Button button(String type, List<AppInfo> list, AppInfo info, int index) {
        BaseActivity activity = host.get();
        AppInfoListAdapter adapter = new AppInfoListAdapter(activity, type);
        adapter.setAppInfoList(list);
        View row = adapter.getView(list.indexOf(info), null, new FrameLayout(activity));
        return (Button) ((AppStateButton) row.findViewById(R.id.btn_operator)).getChildAt(index);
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
        throw new AssertionError(pkg + " not in " + list);
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.met(); i++) {
            StandIns.run(100);
        }
        assertTrue(condition.met());
    }
}
