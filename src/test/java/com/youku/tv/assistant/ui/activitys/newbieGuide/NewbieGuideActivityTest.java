/*
 * Walks NewbieGuideActivity's three ViewPager pages, checks their animations, then checks what the
 * last page's button does. With no box connected the button reads as connect: it starts
 * DeviceSearchActivity for a result and opens MainActivity once any result comes back. With a box
 * already connected it reads as play and opens MainActivity directly. Opened from settings, the
 * last page has no button and back leaves the guide; waitForTheApp polls until AppContext2 is
 * initialized before each case.
 */
package com.youku.tv.assistant.ui.activitys.newbieGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.DeviceConnectionManager;
import com.youku.tv.assistant.services.AssistantService;
import com.youku.tv.assistant.ui.activitys.MainActivity;
import com.youku.tv.assistant.ui.deviceconnection.DeviceSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.TvBox;

@RunWith(RobolectricTestRunner.class)
public class NewbieGuideActivityTest {

    @Before
    public void waitForTheApp() throws Exception {
        while (!AppContext2.getInstance().initialized) {
            StandIns.run(100);
        }
    }

    @Test
    public void pagesAnimateAndTheLastButtonConnectsThenOpensTheMainScreen() throws Exception {
        NewbieGuideActivity guide = Robolectric.buildActivity(NewbieGuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.newguide_viewpager);
        StandIns.run(1000);
        // After 1000 ms the glasses frame animation on the first page is running and has been laid
        // out.
        assertTrue(running(pager, R.id.newbie_guide_glasses_image));
        assertTrue(pager.findViewById(R.id.newbie_guide_glasses_image).getHeight() > 0);

        // Each page's animation is checked after 2000 ms on that page.
        pager.setCurrentItem(1);
        StandIns.run(2000);
        // The TV slid in, the gesture and Wi-Fi frames played, and the zoomed TV took the place of the first.
        assertEquals(View.GONE, pager.findViewById(R.id.newbie_guide_two_wifi).getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.newbie_guide_two_tv2).getVisibility());
        // The zoomed TV frame is the drawable newbie_guide_two_tv_3, shown in the first TV image.
        assertEquals(R.drawable.newbie_guide_two_tv_3, shadowOf(((ImageView) pager.findViewById(R.id.newbie_guide_two_tv)).getDrawable()).getCreatedFromResId());
        assertTrue(pager.findViewById(R.id.newbie_guide_two_tv).getHeight() > 0);

        pager.setCurrentItem(2);
        StandIns.run(2000);
        assertTrue(running(pager, R.id.newbie_guide_tv_image));
        // Back on the last page does not leave when the guide was not opened from settings.
        back(guide);
        assertFalse(guide.isFinishing());

        Button start = (Button) pager.findViewById(R.id.newbie_guide_button_start);
        assertEquals(guide.getString(R.string.text_newbie_guide_connect), start.getText().toString());
        start.performClick();
        // The search screen is started for a result. receiveResult hands back result code 0, which
        // is Activity.RESULT_CANCELED, and the guide still opens MainActivity and finishes.
        ShadowActivity.IntentForResult search = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(DeviceSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        shadowOf(guide).receiveResult(search.intent, 0, null);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void withABoxConnectedTheLastButtonOpensTheMainScreen() throws Exception {
        TvBox tv = new TvBox("Living room TV", "box-a", "127.0.0.2", 0, 1800).start();
        // A ServiceController keeps hold of the service so finally can destroy it.
        ServiceController<AssistantService> service = Robolectric.buildService(AssistantService.class);
        try {
            System.setProperty("multiscreen.discovery.address", tv.discoveryAddress());
            System.setProperty("multiscreen.search.ms", "600");
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // Only the Wi-Fi network info is set here, not the active network.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            // The service is created and started; the case never asks it to search, yet the loop
            // below waits for a device to be listed.
            service.create().startCommand(0, 1);
            // Waits up to 50 rounds of 100 ms for the box to appear; get(0) on the next line
            // throws if none did.
            for (int i = 0; i < 50 && DeviceConnectionManager.getInstance().getDeviceList().isEmpty(); i++) {
                StandIns.run(100);
            }
            DeviceConnectionManager.getInstance().connectDevice(DeviceConnectionManager.getInstance().getDeviceList().get(0));
            // 1000 ms lets the connection settle before the guide is opened.
            StandIns.run(1000);

            NewbieGuideActivity guide = Robolectric.buildActivity(NewbieGuideActivity.class).setup().get();
            ViewPager pager = (ViewPager) guide.findViewById(R.id.newguide_viewpager);
            // Pages are switched without waiting, because only the button's text and click are
            // checked.
            pager.setCurrentItem(1);
            pager.setCurrentItem(2);
            Button start = (Button) pager.findViewById(R.id.newbie_guide_button_start);
            assertEquals(guide.getString(R.string.text_newbie_guide_play), start.getText().toString());
            start.performClick();
            // With a box connected no search screen is started, and MainActivity comes next.
            assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
            assertTrue(guide.isFinishing());
        } finally {
            service.destroy();
            tv.stop();
            System.clearProperty("multiscreen.discovery.address");
        }
    }

    @Test
    public void openedFromSettingsBackLeavesAndTheLastPageHasNoButton() throws Exception {
        // The FROM extra set to FROM_SETTING marks the guide as opened from settings.
        Intent intent = new Intent().putExtra(NewbieGuideActivity.FROM, NewbieGuideActivity.FROM_SETTING);
        NewbieGuideActivity guide = Robolectric.buildActivity(NewbieGuideActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.newguide_viewpager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        StandIns.run(500);
        // When opened from settings, the start button is hidden.
        assertEquals(View.GONE, pager.findViewById(R.id.newbie_guide_button_start).getVisibility());
        back(guide);
        assertTrue(guide.isFinishing());
    }

    private static void back(NewbieGuideActivity guide) {
        // Both halves of a key press are sent, ACTION_DOWN then ACTION_UP.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static boolean running(View page, int id) {
        // Throws ClassCastException if the image holds anything but an AnimationDrawable.
        return ((AnimationDrawable) ((ImageView) page.findViewById(id)).getDrawable()).isRunning();
    }
}
