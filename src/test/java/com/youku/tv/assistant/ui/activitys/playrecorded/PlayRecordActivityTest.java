/*
 * Records one film play locally, opens PlayRecordActivity and checks the day grouping of its rows,
 * first alone and then after a login merges in the account's records. header() asks the adapter
 * for a fresh row view and returns null where the day header area is hidden. After the login, the
 * local record stays first under today and the account's s2001 comes second under earlier. Both
 * records end up in the database.
 */
package com.youku.tv.assistant.ui.activitys.playrecorded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.manager.PlayRecordManager;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.PlayRecordItem;
import com.youku.tv.assistant.models.PlayRecordedItemHistory;
import com.youku.tv.assistant.ui.fragmnets.PlayListHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class PlayRecordActivityTest {

    @Test
    public void localRecordsThenMergedWithTheAccountsGroupedByDay() throws Exception {
        WebApiServer server = StandIns.startWebApi();
        PlayListHost.startApp();
        // what playing a film on the TV leaves behind
        PlayInfoBean film = new PlayInfoBean();
        film.setShowid("s1001");
        film.setShowname("星河远航");
        film.setShowcategory("电影");
        // This is the only local record, so the screen is expected to open with it as row 0, under
        // today.
        PlayRecordManager.getInstance().addRecord(film, new PlayRecordedItemHistory("v100101", 5400, 600000, 1), true);

        PlayRecordActivity screen = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
        StandIns.run(200);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // Before login, the screen's header bar is visible; after the merge it is expected to be
        // GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_play_recorded_header).getVisibility());
        assertEquals("今天", header(list, 0));
        // Takes the row actually laid out on screen rather than a fresh adapter view, because only
        // a laid-out view has non-zero widths to compare.
        View row = list.getChildAt(0);
        assertTrue("the play button leaves the name its room",
                row.findViewById(R.id.layout_play_recorded_item_body_play).getWidth() > 0
                && row.findViewById(R.id.layout_play_recorded_item_body_name).getWidth() > 0);

        // logged in: the account's record (watched long ago) joins under "earlier"
        new RemoteApi().login("alice", "alice123");
        StandIns.run(1500);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_play_recorded_header).getVisibility());
        assertEquals("今天", header(list, 0));
        assertEquals("更早", header(list, 1));
        // Index 1: the account's older record sorts after today's local one.
        assertEquals("s2001", PlayRecordManager.getInstance().getRecords().get(1).showid);
        // Two rows are stored: the local record and the one merged in from the account.
        assertEquals(2, AppContext2.database.findAll(PlayRecordItem.class).size());
        server.stop();
    }

    /** The day header over a row, or null where the row has none. */
    private static String header(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // With convertView null, the adapter builds a new row, so no recycled visibility carries
        // over from another position.
        View row = adapter.getView(position, null, list);
        if (row.findViewById(R.id.layout_play_recorded_item_header_area).getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) row.findViewById(R.id.layout_play_recorded_item_header_text)).getText().toString();
    }
}
