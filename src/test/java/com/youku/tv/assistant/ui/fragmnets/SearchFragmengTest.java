/*
 * Drives SearchActivity's search fragment against the web API through one long scenario. Typed
 * text brings keyword suggestions with the match coloured. The search button and a picked
 * suggestion fill the result list. Emptying the box shows the history grid, newest first. A result
 * row adds its show to the play list and opens detail, and clearing history empties both the grid
 * and the stored records. History and s1004's play-list entry are cleared first, because app state
 * outlives a test, and each query step waits StandIns.run(800).
 */
package com.youku.tv.assistant.ui.fragmnets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.SearchManager;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.ui.activitys.SearchActivity;
import com.youku.tv.assistant.ui.activitys.detail.DetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmengTest {

    private WebApiServer server;

    /**
     * Runs even when an assertion fails, so the server does not carry into later tests.
     */
    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void suggestionsResultsHistoryAndEmptyBox() throws Exception {
        server = StandIns.startWebApi();
        // Polls with no upper bound until AppContext2 exists and is initialised.
        while (AppContext2.getInstance() == null || !AppContext2.getInstance().initialized) {
            StandIns.run(50);
        }
        SearchManager.getInstance().clearSearchHistory();
        PlayListManager.getInstance().deletePlayInfoFromLocalDB("s1004");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = (EditText) activity.findViewById(R.id.fragment_search_content);
        ListView keywords = (ListView) activity.findViewById(R.id.fragment_search_keyword_listview);
        ListView results = (ListView) activity.findViewById(R.id.fragment_search_result_listview);
        GridView history = (GridView) activity.findViewById(R.id.fragment_search_record_gridview);

        box.setText("星");
        StandIns.run(800);
        assertEquals(View.VISIBLE, keywords.getVisibility());
        Spanned first = (Spanned) ((TextView) keywords.getAdapter().getView(0, null, keywords)
                .findViewById(R.id.item_keyword_display)).getText();
        // The first ForegroundColorSpan in the first suggestion must cover exactly the typed text.
        ForegroundColorSpan span = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
        assertEquals("星", first.subSequence(first.getSpanStart(span), first.getSpanEnd(span)).toString());

        activity.findViewById(R.id.fragment_search_operate).performClick();
        StandIns.run(800);
        // ids joins the result show ids with spaces, in adapter order.
        assertEquals("s1001 s1004 s3001", ids(results.getAdapter()));

        box.setText("星光");
        StandIns.run(800);
        // Picking suggestion 0 writes its full text into the box and searches it, which narrows
        // the results to one show.
        keywords.performItemClick(null, 0, 0);
        StandIns.run(800);
        assertEquals("星光歌会", box.getText().toString());
        assertEquals("s3001", ids(results.getAdapter()));

        box.setText("");
        // Both searches were recorded, newest at index 0, so the first term "星" sits at index 1.
        // Each grid item view is itself the TextView.
        assertEquals(2, history.getAdapter().getCount());
        View older = history.getAdapter().getView(1, null, history);
        assertEquals("星", ((TextView) older).getText().toString());
        // Clicking a history entry runs that search again.
        older.performClick();
        StandIns.run(800);
        assertEquals("s1001 s1004 s3001", ids(results.getAdapter()));

        // Row 1 is s1004, which was taken off the play list at the start, so its play-list button
        // must add it.
        View row = results.getAdapter().getView(1, null, results);
        row.findViewById(R.id.item_search_result_operation_playlist).performClick();
        StandIns.run(300);
        assertTrue(PlayListManager.getInstance().existsShowInDB("s1004"));
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s1004", detail.getStringExtra("show_id"));

        // Clearing must empty both the grid's adapter and the records SearchManager loads.
        activity.findViewById(R.id.fragment_search_record_clear).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(0, SearchManager.getInstance().loadSearchRecords().size());

        // With an empty box the search button finishes the activity instead of searching, and
        // records nothing.
        box.setText("");
        activity.findViewById(R.id.fragment_search_operate).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, SearchManager.getInstance().loadSearchRecords().size());
    }

    /**
     * Casts each item to ShowInfo; an empty adapter gives an empty string.
     */
    private static String ids(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(sb.length() > 0 ? " " : "").append(((ShowInfo) adapter.getItem(i)).showid);
        }
        return sb.toString();
    }
}
