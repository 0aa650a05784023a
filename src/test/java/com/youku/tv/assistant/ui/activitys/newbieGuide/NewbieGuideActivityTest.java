package com.youku.tv.assistant.ui.activitys.newbieGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.ui.activitys.MainActivity;
import com.youku.tv.assistant.ui.deviceconnection.DeviceSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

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
        assertTrue(running(pager, R.id.newbie_guide_glasses_image));

        pager.setCurrentItem(1);
        StandIns.run(2000);
        // The TV slid in, the gesture and Wi-Fi frames played, and the zoomed TV took the place of the first.
        assertEquals(View.GONE, pager.findViewById(R.id.newbie_guide_two_wifi).getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.newbie_guide_two_tv2).getVisibility());
        assertEquals(R.drawable.newbie_guide_two_tv_3, shadowOf(((ImageView) pager.findViewById(R.id.newbie_guide_two_tv)).getDrawable()).getCreatedFromResId());

        pager.setCurrentItem(2);
        StandIns.run(2000);
        assertTrue(running(pager, R.id.newbie_guide_tv_image));
        back(guide);
        assertFalse(guide.isFinishing());

        Button start = (Button) pager.findViewById(R.id.newbie_guide_button_start);
        assertEquals(guide.getString(R.string.text_newbie_guide_connect), start.getText().toString());
        start.performClick();
        ShadowActivity.IntentForResult search = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(DeviceSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        shadowOf(guide).receiveResult(search.intent, 0, null);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void openedFromSettingsBackLeavesAndTheLastPageHasNoButton() throws Exception {
        Intent intent = new Intent().putExtra(NewbieGuideActivity.FROM, NewbieGuideActivity.FROM_SETTING);
        NewbieGuideActivity guide = Robolectric.buildActivity(NewbieGuideActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.newguide_viewpager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        StandIns.run(500);
        assertEquals(View.GONE, pager.findViewById(R.id.newbie_guide_button_start).getVisibility());
        back(guide);
        assertTrue(guide.isFinishing());
    }

    private static void back(NewbieGuideActivity guide) {
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static boolean running(View page, int id) {
        return ((AnimationDrawable) ((ImageView) page.findViewById(id)).getDrawable()).isRunning();
    }
}
