/*
 * Opens DetailActivity against the web API server and checks what its three-page ViewPager shows:
 * description, episodes and related shows. Each case waits for AppContext2 to initialize, then
 * gives every load 1500 ms of StandIns.run before reading views. The first case follows a related
 * show and checks that the screen reloads with it. The second covers a variety list, restoring
 * after recreation, a film with no episode page, and the related-show error once the server is
 * stopped; open, pages and text are the shared helpers.
 */
package com.youku.tv.assistant.ui.activitys.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.ui.adapters.detail.DetailFragmentPagerAdapter;
import com.youku.tv.assistant.ui.adapters.detail.EpisodeAdapter;
import com.youku.tv.assistant.ui.adapters.detail.MultiEpisodeAdapter;
import com.youku.tv.assistant.ui.adapters.detail.SingleEpisodeAdapter;
import com.youku.tv.assistant.ui.fragmnets.detail.EpisodeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Started inside each case and stopped by stop afterwards.
     */
    private WebApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void showDescriptionEpisodesAndRelatedShowReloads() throws Exception {
        server = StandIns.startWebApi();
        // Polls until AppContext2 exists and reports initialized; the null check must come first
        // because the field is read on the instance.
        while (AppContext2.getInstance() == null || !AppContext2.getInstance().initialized) {
            StandIns.run(50);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("show_id", "s2001").putExtra("name", "长安夜话");
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        StandIns.run(1500);

        assertEquals("长安夜话", text(activity, R.id.detail_title));
        assertEquals("李深", text(activity, R.id.fragment_describe_director_content));
        assertEquals("顾言/沈月", text(activity, R.id.fragment_describe_actors_content));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.detail_content_page);
        DetailFragmentPagerAdapter pages = (DetailFragmentPagerAdapter) pager.getAdapter();
        // The indexes used below assume this order: page 1 holds the episodes and page 2 the
        // related shows.
        assertEquals(3, pages.getCount());
        EpisodeAdapter episodes = ((EpisodeFragment) pages.getFragment(1)).getAdapter();
        assertTrue(episodes instanceof MultiEpisodeAdapter);
        // getCount counts rows while getItem takes an episode index. Here one row holds all five
        // episodes, so item 4 is the fifth episode and child 4 of row 0 shows its number 5.
        assertEquals(1, episodes.getCount());
        assertEquals("v200105", episodes.getItem(4).videoid);
        ViewGroup row = (ViewGroup) episodes.getView(0, null, pager);
        assertEquals("5", ((TextView) row.getChildAt(4)).getText().toString());

        ListView related = (ListView) pages.getFragment(2).getView().findViewById(R.id.fragment_recommend_listview);
        ShowInfo other = (ShowInfo) related.getAdapter().getItem(0);
        TextView name = (TextView) related.getAdapter().getView(0, null, related).findViewById(R.id.item_detail_recommend_name);
        assertEquals(other.showname, name.getText().toString());
        // Clicking the first related show reloads this same activity with that show, as the title
        // check on it shows.
        related.performItemClick(null, 0, 0);
        StandIns.run(1500);

        assertEquals(other.showname, text(activity, R.id.detail_title));
        // The adapter is read again from the pager after the reload instead of reusing the earlier
        // reference.
        pages = (DetailFragmentPagerAdapter) pager.getAdapter();
        EpisodeAdapter otherEpisodes = ((EpisodeFragment) pages.getFragment(1)).getAdapter();
        // Episode ids follow the show id: s2001 gives the prefix v2001, as in v200105, so the new
        // list must start with the other show's prefix.
        assertTrue(otherEpisodes.getItem(0).videoid.startsWith("v" + other.showid.substring(1)));
    }

    @Test
    public void varietyEpisodeListFilmWithoutEpisodeTabAndRelatedShowsError() throws Exception {
        server = StandIns.startWebApi();
        while (AppContext2.getInstance() == null || !AppContext2.getInstance().initialized) {
            StandIns.run(50);
        }
        ActivityController<DetailActivity> variety = open("s3001");
        EpisodeAdapter episodes = ((EpisodeFragment) pages(variety).getFragment(1)).getAdapter();
        // A variety show gets a SingleEpisodeAdapter, here with a count of 3.
        assertTrue(episodes instanceof SingleEpisodeAdapter);
        assertEquals(3, episodes.getCount());
        // rebuilt by the system, as after its process was ended, the screen shows the show again
        variety.recreate();
        StandIns.run(1500);
        assertEquals("星光歌会", text(variety.get(), R.id.detail_title));
        // A film such as s1001 has only two pages, with no episode page.
        assertEquals(2, pages(open("s1001")).getCount());

        // Shown again without the web API: the detail comes from the cache, the related shows fail.
        variety.pause().stop().destroy();
        // Stopping the server here means the next open can reach only what the app already holds.
        server.stop();
        View related = pages(open("s3001")).getFragment(2).getView();
        // Once the request fails, the related page shows its error layout and hides the loading
        // view.
        assertEquals(View.VISIBLE, related.findViewById(R.id.fragment_recommend_load_error_layout).getVisibility());
        assertEquals(View.GONE, related.findViewById(R.id.fragment_recommend_loading).getVisibility());
    }

    /**
     * Returns the controller rather than the activity so the caller can recreate or destroy it;
     * the 1500 ms run lets the detail load first.
     */
    private static ActivityController<DetailActivity> open(String showId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("show_id", showId);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        StandIns.run(1500);
        return controller;
    }

    private static DetailFragmentPagerAdapter pages(ActivityController<DetailActivity> controller) {
        // Reads the adapter from the pager anew on every call.
        return (DetailFragmentPagerAdapter) ((ViewPager) controller.get().findViewById(R.id.detail_content_page)).getAdapter();
    }

    private static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
