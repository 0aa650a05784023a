package com.youku.tv.assistant.ui.fragmnets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.ui.activitys.detail.DetailActivity;
import com.youku.tv.assistant.ui.adapters.ChannelShowListAdapter;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebApiServer;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilmLibraryFragmentTest {

    /** Holds the film library as the main screen's second tab does, and shows it. */
    public static class Host extends FragmentHost<FilmLibraryFragment> {
        @Override
        protected FilmLibraryFragment newFragment() {
            return new FilmLibraryFragment();
        }
    }

    private WebApiServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void channelTabsGridFilterPlayListAndDetail() throws Exception {
        server = StandIns.startWebApi();
        while (AppContext2.getInstance() == null || !AppContext2.getInstance().initialized) {
            StandIns.run(50);
        }
        PlayListManager.getInstance().deletePlayInfoFromLocalDB("s1001");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.fragment.setUserVisibleHint(true);
        StandIns.run(1500);

        ViewPager pager = (ViewPager) host.findViewById(R.id.film_library_viewpage);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("精选", pager.getAdapter().getPageTitle(0));
        assertEquals("电影", pager.getAdapter().getPageTitle(1));
        ListAdapter choice = rows(host.findViewById(R.id.fragment_choice_listview));
        assertEquals(5, choice.getCount());
        View choiceCard = choice.getView(0, null, (ViewGroup) host.findViewById(R.id.fragment_choice_listview));
        assertEquals("星际邮差", ((TextView) choiceCard.findViewById(R.id.item_choice_name)).getText().toString());
        ViewGroup choicePlay = (ViewGroup) choiceCard.findViewById(R.id.item_choice_operation_play);
        assertEquals(host.getString(R.string.playlist_play_on_tv), ((TextView) choicePlay.getChildAt(0)).getText().toString());

        pager.setCurrentItem(1);
        StandIns.run(1000);
        ChannelFragment movies = (ChannelFragment) host.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.film_library_viewpage + ":1");
        View page = movies.getView();
        ChannelShowListAdapter grid = (ChannelShowListAdapter) rows(page.findViewById(R.id.fragment_channel_listview));
        assertEquals(2, grid.getCount());

        page.findViewById(R.id.fragment_channel_filter_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        find(popup.getContentView(), "科幻").performClick();
        popup.getContentView().findViewById(R.id.layout_show_filter_ok).performClick();
        StandIns.run(1000);
        assertEquals(1, grid.getCount());
        assertEquals("s1001", grid.getItem(0).showid);
        assertEquals("s1004", grid.getItem(1).showid);
        assertEquals("科幻", ((TextView) page.findViewById(R.id.fragment_channel_filter_content)).getText().toString());

        View card = grid.getView(0, null, (ViewGroup) page.findViewById(R.id.fragment_channel_listview));
        card.findViewById(R.id.layout_channel_show_list_info_opt_playlist).performClick();
        StandIns.run(300);
        assertTrue(PlayListManager.getInstance().existsShowInDB("s1001"));
        assertTrue(grid.getItem(0).isInPlayList);
        card.findViewById(R.id.layout_channel_show_list_info_opt_playlist).performClick();
        StandIns.run(300);
        assertFalse(PlayListManager.getInstance().existsShowInDB("s1001"));
        assertFalse(grid.getItem(0).isInPlayList);

        card.findViewById(R.id.layout_channel_show_list_info_playbill_click).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s1001", detail.getStringExtra("show_id"));
        assertFalse(popup.isShowing());

        server.stop();
        ((PullToRefreshListView) page.findViewById(R.id.fragment_channel_listview)).setRefreshing();
        StandIns.run(1000);
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_channel_load_error_layout).getVisibility());
    }

    @Test
    public void aPullThatBeginsWhenTheListReachesItsTopCountsFromThere() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView pullList = new PullToRefreshListView(activity, null);
        String[] rows = new String[50];
        Arrays.fill(rows, "row");
        pullList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(pullList);
        StandIns.run(100);
        touch(pullList, MotionEvent.ACTION_DOWN, 20);
        touch(pullList, MotionEvent.ACTION_UP, 20);

        // the next drag starts with the list scrolled down and moves on once it is at its top
        pullList.getRefreshableView().scrollListBy(400);
        StandIns.run(100);
        touch(pullList, MotionEvent.ACTION_DOWN, 300);
        pullList.getRefreshableView().scrollListBy(-460);
        StandIns.run(100);
        touch(pullList, MotionEvent.ACTION_MOVE, 320);
        touch(pullList, MotionEvent.ACTION_MOVE, 340);
        touch(pullList, MotionEvent.ACTION_UP, 340);

        assertFalse(pullList.isRefreshing());
    }

    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    private static ListAdapter rows(View pullList) {
        ListAdapter adapter = ((PullToRefreshListView) pullList).getRefreshableView().getAdapter();
        return ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
