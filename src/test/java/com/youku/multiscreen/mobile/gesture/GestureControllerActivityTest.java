package com.youku.multiscreen.mobile.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.multiscreen.mobile.R;
import com.youku.tv.assistant.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.TvBox;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureControllerActivityTest {

    private TvBox tv;
    private TvBox tv2;
    private ActivityController<GestureControllerActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (tv != null) {
            tv.stop();
        }
        if (tv2 != null) {
            tv2.stop();
        }
        System.clearProperty("voice.text");
    }

    @Test
    public void connectsTheOnlyBoxFoundAndSendsItGesturesAndVoice() throws Exception {
        tv = new TvBox("卧室电视", "M2", "127.0.0.22", 0, 600).start();
        System.setProperty("multiscreen.discovery.address", tv.discoveryAddress());
        System.setProperty("multiscreen.search.ms", "600");
        System.setProperty("voice.text", "打开设置");
        GestureControllerActivity activity = open();
        TextView title = (TextView) activity.findViewById(R.id.title_conn_status);
        waitFor(() -> "卧室电视".equals(title.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_device_list).getVisibility());

        stroke(activity, 50, 200, 80, 200, 120, 200, 180, 200, 250, 200);
        stroke(activity, 160, 380, 160, 340, 160, 290, 160, 220, 160, 150);
        stroke(activity, 160, 250);
        stroke(activity, 300, 70, 270, 100, 230, 140, 200, 170, 170, 200, 190, 220, 230, 260, 270, 300, 300, 330);
        activity.findViewById(R.id.btn_menu).performClick();
        activity.findViewById(R.id.btn_gesture_back).performClick();
        View mic = activity.findViewById(R.id.btn_voice_talk);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 900, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, 900, 0));
        waitFor(() -> tv.keys.size() == 6 && tv.voiceTexts.size() == 1);

        assertEquals(Arrays.asList("DPAD_RIGHT", "DPAD_UP", "DPAD_CENTER", "BACK", "MENU", "BACK"), tv.keys);
        assertTrue(tv.voiceTexts.get(0).contains("打开设置"));

        activity.findViewById(R.id.btn_help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiscreenHelp.class.getName(), help.getComponent().getClassName());
        MultiscreenHelp page = Robolectric.buildActivity(MultiscreenHelp.class, help).setup().get();
        assertEquals(help.getStringExtra("key_help_url"),
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aBoxPickedFromTheListTakesOverTheRemote() throws Exception {
        tv = new TvBox("书房电视", "M3", "127.0.0.24", 0, 600).start();
        tv2 = new TvBox("客房电视", "M4", "127.0.0.25", 0, 600).start();
        System.setProperty("multiscreen.discovery.address", tv.discoveryAddress() + "," + tv2.discoveryAddress());
        System.setProperty("multiscreen.search.ms", "600");
        GestureControllerActivity activity = open();
        TextView title = (TextView) activity.findViewById(R.id.title_conn_status);
        waitFor(() -> title.getText().toString().endsWith("电视"));
        StandIns.run(700);
        String first = title.getText().toString();
        TvBox other = first.equals(tv.name) ? tv2 : tv;
        TvBox left = first.equals(tv.name) ? tv : tv2;

        title.performClick();
        ListView list = (ListView) activity.findViewById(R.id.device_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_device_list).getVisibility());
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> other.name.equals(title.getText().toString()));
        activity.findViewById(R.id.btn_menu).performClick();
        waitFor(() -> other.keys.size() == 1 && left.remoteClientCount() == 0);

        assertEquals(Arrays.asList("MENU"), other.keys);
    }

    @Test
    public void withNoBoxFoundTheListSaysSo() throws Exception {
        System.setProperty("multiscreen.discovery.address", "127.0.0.23:9");
        System.setProperty("multiscreen.search.ms", "300");
        GestureControllerActivity activity = open();
        StandIns.run(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(activity.getString(R.string.mts_label_no_device),
                ((TextView) activity.findViewById(R.id.connection_status)).getText().toString());
        assertEquals(activity.getString(R.string.mts_label_hint_unconnected),
                ((TextView) activity.findViewById(R.id.title_conn_status)).getText().toString());
    }

    /** Opens the screen with the phone on Wi-Fi, as Android would report it. */
    private GestureControllerActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        controller = Robolectric.buildActivity(GestureControllerActivity.class,
                new Intent(app, GestureControllerActivity.class).putExtra("from", "test")).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return controller.get();
    }

    /** Touches the screen along the points (x, y pairs), 20 ms apart: one point is a tap. */
    private static void stroke(GestureControllerActivity activity, float... xy) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 1; i < n; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, xy[2 * i], xy[2 * i + 1], 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * n, MotionEvent.ACTION_UP, xy[2 * n - 2], xy[2 * n - 1], 0));
        StandIns.run(100);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            StandIns.run(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
