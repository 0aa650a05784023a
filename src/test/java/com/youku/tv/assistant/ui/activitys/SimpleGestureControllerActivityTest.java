/*
 * Drives the gesture remote screen from end to end. A TvBox is found through the discovery address
 * and search time given as system properties, and the AssistantService connects to it. Strokes, a
 * tap, the menu button and a held mic button must then arrive at the box as key names and a voice
 * text. startAppWithWifi must run first: it reports Wi-Fi as connected and waits for AppContext2
 * to initialize before the service is built. waitFor and StandIns.run are called between steps so
 * asynchronous work can proceed, and a second case opens the screen with nothing connected.
 */
package com.youku.tv.assistant.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.services.AssistantService;
import com.youku.tv.assistant.ui.deviceconnection.TargetDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.TvBox;

@RunWith(RobolectricTestRunner.class)
public class SimpleGestureControllerActivityTest {

    /**
     * Held in a field so tearDown can stop the box even when an assertion fails midway; it stays
     * null in the case that starts no box.
     */
    private TvBox tv;

    @After
    public void tearDown() {
        if (tv != null) {
            tv.stop();
        }
        // voice.text is cleared so the spoken text set by one case does not carry into another.
        System.clearProperty("voice.text");
    }

    @Test
    public void gesturesAndHeldMicReachTheConnectedBox() throws Exception {
        tv = new TvBox("客厅电视", "M1", "127.0.0.21", 0, 600).start();
        System.setProperty("multiscreen.discovery.address", tv.discoveryAddress());
        System.setProperty("multiscreen.search.ms", "600");
        System.setProperty("voice.text", "播放星际");
        AssistantService service = startAppWithWifi();
        service.startSearchIfWifi();
        // Connecting is attempted only once the search lists a device named by the box's host and
        // that entry reports remote nodes.
        waitFor(() -> device(service, tv.host) != null && device(service, tv.host).hasRemoteNodes());
        service.connectWithOptions(device(service, tv.host), false, false, true);

        SimpleGestureControllerActivity activity = Robolectric.buildActivity(SimpleGestureControllerActivity.class).setup().get();
        // Exactly one client from the app must be attached to the box before the header is read,
        // so the title reflects the connection.
        waitFor(() -> tv.remoteClientCount() == 1);
        StandIns.run(100);
        // The header shows the first argument given to the TvBox constructor.
        assertEquals("客厅电视", ((TextView) activity.findViewById(R.id.gesture_header_title)).getText().toString());

        View pad = activity.findViewById(R.id.gesture_guide);
        // Six points moving right by 200 px over 100 ms make a right swipe, which must reach the
        // box first as DPAD_RIGHT.
        stroke(pad, 100, 300, 130, 300, 160, 300, 200, 300, 260, 300, 300, 300);
        ImageView arrow = (ImageView) activity.findViewById(R.id.gesture_image);
        assertEquals(R.drawable.mts_ic_gesture_right, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        // The recognized gesture also vibrates for 300 ms.
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        // An upward stroke from y 400 to y 200 gives DPAD_UP; the single point on the next line is
        // a tap and gives DPAD_CENTER.
        stroke(pad, 200, 400, 200, 370, 200, 330, 200, 280, 200, 230, 200, 200);
        stroke(pad, 150, 150);
        // The stroke goes down-left and then back down-right, a V shape that the box receives as
        // BACK.
        stroke(pad, 400, 100, 380, 120, 350, 150, 300, 200, 250, 250, 280, 280, 320, 320, 360, 360, 400, 400);
        activity.findViewById(R.id.btn_gesture_menu).performClick();
        View mic = activity.findViewById(R.id.btn_voice_talk);
        // The mic is held for 300 ms between ACTION_DOWN and ACTION_UP, and the text the box
        // receives must contain the voice.text value.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 900, 0));
        Thread.sleep(300);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 100, 900, 0));
        // Four strokes plus the menu button make five keys, and the held mic makes one voice text.
        waitFor(() -> tv.keys.size() == 5 && tv.voiceTexts.size() == 1);

        assertEquals(Arrays.asList("DPAD_RIGHT", "DPAD_UP", "DPAD_CENTER", "BACK", "MENU"), tv.keys);
        assertTrue(tv.voiceTexts.get(0).contains("播放星际"));
    }

    @Test
    public void withNoBoxConnectedTheTitleSaysSo() throws Exception {
        startAppWithWifi();
        SimpleGestureControllerActivity activity = Robolectric.buildActivity(SimpleGestureControllerActivity.class).setup().get();
        StandIns.run(100);

        assertEquals(activity.getString(R.string.text_gesture_error),
                ((TextView) activity.findViewById(R.id.gesture_header_title)).getText().toString());
    }

    /** Touches the view along the points (x, y pairs), 20 ms apart: one point is a tap. */
    static void stroke(View view, float... xy) throws InterruptedException {
        // Every event shares this down time, and event times step by 20 ms. For stroke(view, 100,
        // 300, 300, 300), n is 2: DOWN at (100, 300), one MOVE at +20 ms to (300, 300), and UP at
        // +40 ms.
        long down = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 1; i < n; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, xy[2 * i], xy[2 * i + 1], 0));
        }
        // The UP repeats the last point. With a single point no MOVE is sent, so DOWN and UP land
        // on the same spot 20 ms apart, which makes a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * n, MotionEvent.ACTION_UP, xy[2 * n - 2], xy[2 * n - 1], 0));
        StandIns.run(100);
    }

    static AssistantService startAppWithWifi() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Setting both lets getNetworkInfo(TYPE_WIFI) and getActiveNetworkInfo each see a
        // connected Wi-Fi network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        waitFor(() -> AppContext2.getInstance() != null && AppContext2.getInstance().initialized);
        // The service is created only after the app is initialized. It is not started, so the
        // caller asks it to search.
        return Robolectric.buildService(AssistantService.class).create().get();
    }

    /** The device the search found at the host (the app names a device by its address). */
    static TargetDevice device(AssistantService service, String host) {
        // Returns null when no listed device carries the host as its name, which lets waitFor keep
        // polling.
        for (TargetDevice device : service.getDlnaDevices()) {
            if (host.equals(device.getDeviceName())) {
                return device;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times with StandIns.run(50) between checks, then fails with "timed out"
        // if the condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            StandIns.run(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
