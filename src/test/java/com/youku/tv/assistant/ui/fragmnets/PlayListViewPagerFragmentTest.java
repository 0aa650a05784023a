/*
 * Checks that PlayListViewPagerFragment, added to a bare BaseFragmentActivity, pages a single
 * PlayListFragment under a PagerSlidingTabStrip. The test waits for AppContext2 init, commits the
 * fragment and waits with StandIns.run(300) so that the transaction and the pager's page fragment
 * are attached before any view is read.
 */
package com.youku.tv.assistant.ui.fragmnets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.ui.adapters.BaseFragmentPagerAdapter;
import com.youku.tv.assistant.ui.activitys.BaseFragmentActivity;
import com.youku.tv.assistant.ui.viewsupport.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayListViewPagerFragmentTest {

    @Test
    public void pagesThePlayListUnderItsTabs() throws Exception {
        // Checks for null before reading initialized. The bound of 100 rounds keeps the loop
        // finite, and the test goes on even if init never completes.
        for (int i = 0; i < 100 && !(AppContext2.getInstance() != null && AppContext2.getInstance().initialized); i++) {
            StandIns.run(50);
        }
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        PlayListViewPagerFragment fragment = new PlayListViewPagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.layout_content, fragment).commit();
        StandIns.run(300);

        ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.playlist_pager);
        assertEquals(1, pager.getAdapter().getCount());
        BaseFragment page = ((BaseFragmentPagerAdapter) pager.getAdapter()).getFragment(0);
        assertTrue(page instanceof PlayListFragment);
        // The page must have a view that has a parent, which shows the pager attached it rather
        // than only creating it.
        assertTrue(page.getView() != null && page.getView().getParent() != null);
        assertTrue(fragment.getView().findViewById(R.id.tabs) instanceof PagerSlidingTabStrip);
    }
}
