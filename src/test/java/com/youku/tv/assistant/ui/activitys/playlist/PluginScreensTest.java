/*
 * Drives the new-release, word-of-mouth and guess-you-like screens, plus the play-list host,
 * against a WebApiServer. It checks how many rows each list holds and that a tap on the first show
 * starts DetailActivity with that show's id. The helpers read each list through its
 * HeaderViewListAdapter, so header and footer views are never counted as shows. The guess-you-like
 * part depends on order: the first tap, before RemoteApi.login, must only show a toast. The second
 * tap, once the login has landed, must start PluginGuessYouLikeActivity.
 */
package com.youku.tv.assistant.ui.activitys.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.TvCast;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.manager.NewReleaseManager;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.RecommendManager;
import com.youku.tv.assistant.manager.ReputationManager;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.ui.activitys.detail.DetailActivity;
import com.youku.tv.assistant.ui.fragmnets.PlayListHost;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class PluginScreensTest {

    @Test
    public void pluginScreensListTheWebApisShowsAndOpenTheirDetail() throws Exception {
        // Started before any screen is built, and stopped only after the last assertion.
        WebApiServer server = StandIns.startWebApi();
        // The host is kept for later: its play list is searched for the guess row, and its shadow
        // records which activities it started.
        PlayListHost host = PlayListHost.start();

        // new releases: the first page, then one more from the footer; a tap opens the detail
        Activity newRelease = Robolectric.buildActivity(PluginNewReleaseActivity.class).setup().get();
        ListView list = (ListView) newRelease.findViewById(R.id.playListView);
        // Counts only the wrapped adapter's rows, so this 4 is the first page of shows without the
        // list's headers or footers.
        assertEquals(4, rows(list));
        // Clicking the first footer view asks for another page. After the wait, the count is
        // expected to grow from 4 to 8.
        footer(list, 0).performClick();
        StandIns.run(500);
        assertEquals(8, rows(list));
        // With no headers, position 0 is the first show. Its id is read from NewReleaseManager
        // rather than written into the test.
        assertDetailOpens(newRelease, list, 0, NewReleaseManager.getInstance().getNewReleaseList().get(0).getShowid());

        // word of mouth: the saved list (below the pull header)
        Activity reputation = Robolectric.buildActivity(PluginReputationPlayActivity.class).setup().get();
        // The pull-to-refresh widget wraps an inner ListView, and that inner list carries the pull
        // header. So the first show sits at position 1, which is why assertDetailOpens gets 1
        // below.
        list = ((PullToRefreshListView) reputation.findViewById(R.id.reputationListView)).getRefreshableView();
        assertEquals(5, rows(list));
        assertDetailOpens(reputation, list, 1, ReputationManager.getInstance().loadFromDb().get(0).getShowid());

        // guess you like: the row asks for a login, then opens the user's recommendations
        PlayInfoBean guess = new PlayInfoBean();
        guess.setPlugin(true);
        // Plugin type "4" is the type whose tap the host treats as guess-you-like. Inserting the
        // row at index 0 puts it at the head of the play-info list, and PlayListHost.position
        // finds its list position.
        guess.setPluginType("4");
        PlayListManager.getInstance().getPlayInfoList().add(0, guess);
        ListView playList = ((PullToRefreshListView) host.findViewById(R.id.playlist)).getRefreshableView();
        // Before login, the tap must only show the login toast and start no activity.
        playList.performItemClick(null, PlayListHost.position(guess), 0);
        assertEquals("猜你喜欢需要先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
        new RemoteApi().login("alice", "alice123");
        // (the login also brings the account's play record and favourites, whichever answers first: the records row is badged)
        PlayInfoBean records = PlayListManager.getInstance().getPlayInfoList().stream()
                .filter(row -> "3".equals(row.getPluginType())).findFirst().get();
        // Waits up to 10000 ms for the records row (plugin type "3") to show its update badge.
        // This also serves as the sign that the login has finished before the second tap.
        assertTrue(TvCast.waitFor(() -> "1个更新".equals(records.getText_state()), 10000));
        playList.performItemClick(null, PlayListHost.position(guess), 0);
        // The same intent is passed to buildActivity, so the screen is created with the extras the
        // host put in it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PluginGuessYouLikeActivity.class.getName(), intent.getComponent().getClassName());
        Activity guessYouLike = Robolectric.buildActivity(PluginGuessYouLikeActivity.class, intent).setup().get();
        StandIns.run(500);
        list = (ListView) guessYouLike.findViewById(R.id.guessListView);
        assertEquals(6, rows(list));
        assertDetailOpens(guessYouLike, list, 0, RecommendManager.getInstance().getReputationList().get(0).getShowid());
        server.stop();
    }

    /**
     * Only the wrapped adapter's count is returned, so headers and footers never add to it.
     */
    private static int rows(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getWrappedAdapter().getCount();
    }

    /**
     * The adapter position is headers + data rows + index; with 0 headers and 4 rows, footer(list,
     * 0) is position 4. For footer positions, HeaderViewListAdapter hands back the footer view
     * itself, so a click on it reaches the real footer.
     */
    private static android.view.View footer(ListView list, int index) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getView(adapter.getHeadersCount() + rows(list) + index, null, list);
    }

    /** A tap on the first show row (after the list's headers) opens that show's detail. */
    private static void assertDetailOpens(Activity screen, ListView list, int headers, String showid) {
        // A null view with id 0 still fires the list's OnItemClickListener for that position.
        list.performItemClick(null, headers, 0);
        // getNextStartedActivity removes the intent it returns, so each check sees the next start
        // this screen made.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(showid, detail.getStringExtra("show_id"));
    }
}
