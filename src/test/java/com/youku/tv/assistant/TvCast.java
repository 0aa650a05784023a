/*
 * Provides the setup and waits that the casting tests share. startAppWithTv starts a TvBox, points
 * discovery and search at it, puts the phone on Wi-Fi, starts the app and AssistantService, waits
 * until the service lists the TV and connects to it. castFromDetail then opens a detail screen and
 * clicks its play controls, and waitForPlaying waits until TV and app agree on what plays. waitFor
 * is the polling loop under all of these, running the app through StandIns.run.
 */
package com.youku.tv.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.VirtualControllerManager;
import com.youku.tv.assistant.services.AssistantService;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;
import com.youku.tv.assistant.ui.activitys.detail.DetailActivity;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;
import com.youku.tv.assistant.ui.virtualcontroller.PlayVirtualControllerPage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import standin.TvBox;

/**
 * What the casting tests share: the app started on Wi-Fi with a stand-in TV found and connected, a cast
 * from a show's detail screen, and a wait that runs the app until a condition holds.
 */
public final class TvCast {
    /**
     * Each call takes the next last octet, starting at 40, so TVs started in one JVM never share
     * an address. The counter is static, so it keeps counting across tests.
     */
    private static int nextHost = 40;

    private TvCast() {
    }

    /** Starts a TV on its own 127.0.0.x, the app, its device service and search, and connects the TV. */
    public static TvBox startAppWithTv(int mediaSeconds) throws Exception {
        // The discovery property is set from the TV after start, so it carries the address the TV
        // actually took.
        TvBox tv = new TvBox("客厅", "MiBox", "127.0.0." + nextHost++, 0, mediaSeconds).start();
        System.setProperty("multiscreen.discovery.address", tv.discoveryAddress());
        System.setProperty("multiscreen.search.ms", "600");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        waitFor(() -> AppContext2.getInstance().initialized, 5000);
        // The service is built directly here, not through AppServices, with startId 1.
        Robolectric.buildService(AssistantService.class).create().startCommand(0, 1);
        // A one-element array lets the lambda record the device, since a captured local must be
        // effectively final.
        TargetDevice[] found = new TargetDevice[1];
        waitFor(() -> {
            for (TargetDevice d : AssistantService.getInstance().getDlnaDevices()) {
                // A device matches when its name equals the TV's host; if several match, the last
                // one wins.
                if (tv.host.equals(d.getDeviceName())) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        }, 5000);
        AssistantService.getInstance().connectWithOptions(found[0], false, true, true);
        return tv;
    }

    /** Opens the show's detail screen and taps its "play on TV". */
    public static DetailActivity castFromDetail(String showId, String name) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("show_id", showId);
        intent.putExtra("name", name);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // One second lets the detail screen's background loads finish before the play row is read.
        StandIns.run(1000);
        ViewGroup play = (ViewGroup) detail.findViewById(R.id.detail_operation_play);
        // Every child of the play row that has a click listener is clicked, in child order.
        for (int i = 0; i < play.getChildCount(); i++) {
            if (play.getChildAt(i).hasOnClickListeners()) {
                play.getChildAt(i).performClick();
            }
        }
        return detail;
    }

    /** Waits until the TV plays the URL the app pushed last and the app knows its duration. */
    public static void waitForPlaying(TvBox tv) throws Exception {
        // info is read once, and each poll reads its fields again, so the wait can end only if
        // updates land on this same object.
        VirtualControllerManager.PlayInfo info = VirtualControllerManager.getInstance().getPlayInfo();
        // All four must hold at once: the TV's URI equals the URL the app pushed last, the TV
        // reports PLAYING, the duration is positive and the manager says it is playing.
        waitFor(() -> tv.uri().equals(info.curUrl) && "PLAYING".equals(tv.state()) && info.duration > 0
                && VirtualControllerManager.getInstance().isPlaying(), 15000);
    }

    /**
     * The activity must host the controller fragment under that id, or the cast or getView fails.
     */
    public static PlayVirtualControllerPage panel(FragmentActivity activity) {
        return (PlayVirtualControllerPage) activity.getSupportFragmentManager()
                .findFragmentById(R.id.virtual_controller_fragment);
    }

    public static View panelView(FragmentActivity activity, int id) {
        return panel(activity).getView().findViewById(id);
    }

    /** Runs the app until the condition holds, at most ms milliseconds; tells whether it held. */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        // The condition is checked before each 100 ms step and once after the limit. A condition
        // that holds at the start returns without running the app; with ms 250, checks happen at
        // 0, 100 and 200, then once more after 300 ms.
        for (long waited = 0; waited < ms; waited += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            StandIns.run(100);
        }
        return condition.getAsBoolean();
    }
}
