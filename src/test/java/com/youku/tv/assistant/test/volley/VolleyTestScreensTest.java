/*
 * Each test opens MainTestActivity, taps a row, and builds the screen the tap started from the
 * recorded intent. After the failed loads, every image view or row background must show
 * R.drawable.ic_launcher, which the tests check by the resource the drawable was created from. The
 * after-test method clears both proxy properties so they do not apply to later tests in the same
 * JVM.
 */
package com.youku.tv.assistant.test.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The image-loading test screens, opened as MainTestActivity's list opens them, with the phone offline: every
 * HTTP request goes to a proxy port on this machine where nothing listens, so each image load fails.
 */
@RunWith(RobolectricTestRunner.class)
public class VolleyTestScreensTest {

    @Before
    public void offline() throws Exception {
        // Binds an ephemeral port and closes the socket at once. The port number is then known but
        // has no listener, so proxied connections to it are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // http.proxyHost and http.proxyPort are standard JVM properties that HttpURLConnection
        // uses for http URLs.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        // Waits up to 100 × 50 ms = 5 s. The null check covers an instance that is not yet set.
        // Unlike the unbounded loops in other tests, this one gives up silently if init never
        // finishes.
        for (int i = 0; i < 100 && !(AppContext2.getInstance() != null && AppContext2.getInstance().initialized); i++) {
            StandIns.run(50);
        }
    }

    @After
    public void online() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Opens MainTestActivity, taps its row at the position and opens the screen that the tap started. */
    private static <T extends Activity> T openFromList(int position, Class<T> type) {
        MainTestActivity main = Robolectric.buildActivity(MainTestActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.main_list);
        // Needs the row's child view to exist, which setup's layout pass provides. The position is
        // also passed as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        // The intent is only recorded, not launched. Building the target screen with it gives that
        // screen the same extras it would receive from a real launch.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static int resourceOf(Drawable drawable) {
        // Gives the resource id the drawable was loaded from, so tests compare resources instead
        // of bitmaps.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void mainListNamesTheFourScreens() {
        ListView list = (ListView) Robolectric.buildActivity(MainTestActivity.class).setup().get().findViewById(R.id.main_list);
        List<String> rows = new ArrayList<String>();
        // Reads only the laid-out rows, which for this short list are all four.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("SimpleRequest", "ViewBackground", "ImageLoading", "ImageListLoading"), rows);
    }

    @Test
    public void simpleRequestScreenShowsItsButton() {
        SimpleRequestTestActivity activity = openFromList(0, SimpleRequestTestActivity.class);
        assertEquals(activity.getString(R.string.test_volley_request),
                ((TextView) activity.findViewById(R.id.btn_simple_request)).getText().toString());
    }

    @Test
    public void viewBackgroundRowsEndInTheErrorImage() throws Exception {
        ViewBackgroundTestActivity activity = openFromList(1, ViewBackgroundTestActivity.class);
        // 500 ms lets the refused requests fail and the error image be applied.
        StandIns.run(500);
        ListView list = (ListView) activity.findViewById(R.id.view_image_background_listview);
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(R.drawable.ic_launcher,
                    resourceOf(list.getChildAt(i).findViewById(R.id.view_image_background_listitem).getBackground()));
        }
    }

    @Test
    public void imageLoadingEndsInTheErrorImage() throws Exception {
        ImageLoadingTestActivity activity = openFromList(2, ImageLoadingTestActivity.class);
        // On this screen, loading starts only when the button is clicked, unlike the list screens,
        // which load when they open.
        activity.findViewById(R.id.btn_image_loading).performClick();
        StandIns.run(500);
        assertEquals(R.drawable.ic_launcher, resourceOf(((ImageView) activity.findViewById(R.id.iv_image)).getDrawable()));
    }

    @Test
    public void imageListRowsEndInTheErrorImage() throws Exception {
        ListLoadingImageTestActivity activity = openFromList(3, ListLoadingImageTestActivity.class);
        StandIns.run(500);
        ListView list = (ListView) activity.findViewById(R.id.image_listview);
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(R.drawable.ic_launcher,
                    resourceOf(((ImageView) list.getChildAt(i).findViewById(R.id.list_image_request)).getDrawable()));
        }
    }
}
