/*
 * Opens HomePagerActivity against the web API server and checks its three-page pager. The play
 * list fragment shows first with its tab button selected. The apps button moves to page 2, whose
 * section label reads "3" and opens DeviceSearchActivity when tapped. The volley test button opens
 * MainTestActivity.
 */
package com.youku.tv.assistant.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.test.volley.MainTestActivity;
import com.youku.tv.assistant.ui.deviceconnection.DeviceSearchActivity;
import com.youku.tv.assistant.ui.fragmnets.PlayListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomePagerActivityTest {

    /** The fragment the pager's adapter shows at the position. */
    private static Fragment page(HomePagerActivity activity, int position) {
        // The tag follows the format FragmentPagerAdapter gives its fragments. The lookup returns
        // null for a page that has not been added yet.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    @Test
    public void showsThePlayListThenTheSectionOfEachTab() throws Exception {
        WebApiServer server = StandIns.startWebApi();
        try {
            // Waits up to 5 s for app init and continues even if it has not finished.
            for (int i = 0; i < 100 && !(AppContext2.getInstance() != null && AppContext2.getInstance().initialized); i++) {
                StandIns.run(50);
            }
            HomePagerActivity activity = Robolectric.buildActivity(HomePagerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HomePagerActivity.class)).setup().get();
            // Gives the first page 300 ms to load before its view is checked.
            StandIns.run(300);
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            assertEquals(3, pager.getAdapter().getCount());
            assertTrue(page(activity, 0) instanceof PlayListFragment);
            assertTrue(page(activity, 0).getView() != null);
            assertTrue(activity.findViewById(R.id.btn_play_list).isSelected());

            activity.findViewById(R.id.btn_apps).performClick();
            StandIns.run(300);
            // The apps button is the third page, index 2.
            assertEquals(2, pager.getCurrentItem());
            assertTrue(activity.findViewById(R.id.btn_apps).isSelected());
            TextView label = (TextView) page(activity, 2).getView().findViewById(R.id.section_label);
            assertEquals("3", label.getText().toString());
            label.performClick();
            // getNextStartedActivity removes the intent it returns, so the next assertion sees
            // only the volley button's start.
            assertEquals(DeviceSearchActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            activity.findViewById(R.id.btn_test_volley).performClick();
            assertEquals(MainTestActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
