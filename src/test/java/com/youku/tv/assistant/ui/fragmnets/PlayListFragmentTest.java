/*
 * Exercises the play list fragment inside PlayListHost against the web API. The first test follows
 * the default list through first load, database save and server sync, pull-to-refresh update
 * badges, long-press delete, reload from the database, row clicks and the "+" footer. The second
 * starts with the server unreachable and checks that the error view retries. Both rely on
 * PlayListHost.start to reset app state. Both read rows from PlayListManager's live list, whose
 * order matches the list view after its pull header.
 */
package com.youku.tv.assistant.ui.fragmnets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.AppInfo2;
import com.youku.tv.assistant.manager.NewReleaseManager;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.ui.activitys.detail.DetailActivity;
import com.youku.tv.assistant.ui.activitys.playlist.PluginNewReleaseActivity;
import com.youku.tv.assistant.ui.viewsupport.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class PlayListFragmentTest {

    @Test
    public void defaultListIsSavedSyncedRefreshedAndEdited() throws Exception {
        WebApiServer server = StandIns.startWebApi();
        PlayListHost host = PlayListHost.start();
        PullToRefreshListView pull = (PullToRefreshListView) host.findViewById(R.id.playlist);
        ListView list = pull.getRefreshableView();
        // Fetched once. The later size check after init2 expects init2 to refill this same list
        // object, and list-view counts subtract 2 for the pull header and the "+" footer.
        List<PlayInfoBean> rows = PlayListManager.getInstance().getPlayInfoList();

        // the web API's three shows and the plugin rows 1..3, shown, saved and synced
        assertEquals(6, list.getAdapter().getCount() - 2);
        // The database holds all six rows, but the server list only the three shows, so the plugin
        // rows stay local.
        assertEquals(6, AppContext2.database.findAll(PlayInfoBean.class).size());
        assertEquals(3, server.playList(AppInfo2.guid).size());

        // pull to refresh: a show whose last episode moved on gets its badge
        PlayInfoBean s2001 = row(rows, "s2001", null);
        String lastVideo = s2001.getLastepisode_videoid();
        // A fake older last-episode id makes the refreshed data differ from the row. The refresh
        // must then set the update flag and put the real id back.
        s2001.setLastepisode_videoid("old");
        pull.setRefreshing();
        StandIns.run(1500);
        assertTrue(s2001.isHasUpdate());
        assertEquals(lastVideo, s2001.getLastepisode_videoid());

        // long press → delete: toast, and gone from the database
        PlayInfoBean s1001 = row(rows, "s1001", null);
        // Calls the long-click listener directly with a null view. position adds 1 to the row
        // index for the pull header.
        list.getOnItemLongClickListener().onItemLongClick(list, null, PlayListHost.position(s1001), 0);
        // The dialog's dialog_item is the delete action. It takes effect at once, with a toast
        // that names the show.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item).performClick();
        assertEquals("已将《" + s1001.getShowname() + "》移出播放列表", ShadowToast.getTextOfLatestToast());
        assertFalse(PlayListManager.getInstance().existsShowInDB("s1001"));
        // Six rows less the deleted one, again minus header and footer.
        assertEquals(5, list.getAdapter().getCount() - 2);

        // the next start reads the database: the show stays gone, the plugin rows tell what is new
        PlayListManager.getInstance().init2();
        StandIns.run(500);
        assertEquals(5, rows.size());
        // Plugin row type "1" gets as its subtitle "更新：" followed by the name of the first stored
        // new release.
        assertEquals("更新：" + NewReleaseManager.getInstance().loadFromDb().get(0).getShowname(),
                row(rows, null, "1").getShowsubtitle());

        // a show row opens its detail, plugin row 1 the new releases
        list.performItemClick(null, PlayListHost.position(row(rows, "s2001", null)), 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s2001", detail.getStringExtra("show_id"));
        list.performItemClick(null, PlayListHost.position(row(rows, null, "1")), 0);
        assertEquals(PluginNewReleaseActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // the "+" footer switches to the film library tab
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        assertEquals(1, host.pager.getCurrentItem());
        server.stop();
    }

    @Test
    public void failedFirstLoadShowsTheErrorViewWhichRetries() throws Exception {
        // Starting and then stopping the server at once leaves the API unreachable, so the first
        // load inside PlayListHost.start fails.
        StandIns.startWebApi().stop();
        PlayListHost host = PlayListHost.start();
        View error = host.findViewById(R.id.playlist_load_error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());

        WebApiServer server = StandIns.startWebApi();
        // Clicking the error view loads again, now against a running server. Afterwards the view
        // is gone and s2001 has been saved.
        error.performClick();
        StandIns.run(2000);
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(PlayListManager.getInstance().existsShowInDB("s2001"));
        server.stop();
    }

    /**
     * Matches by show id, or by plugin type when showid is null; pluginType must then be non-null.
     * Returns the first match, and otherwise fails the test with an AssertionError naming both
     * keys.
     */
    static PlayInfoBean row(List<PlayInfoBean> rows, String showid, String pluginType) {
        for (PlayInfoBean b : rows) {
            if (showid != null ? showid.equals(b.getShowid()) : pluginType.equals(b.getPluginType())) {
                return b;
            }
        }
        throw new AssertionError("no row " + showid + "/" + pluginType);
    }
}
