/*
 * Feeds PlayRecordAdapter records stamped at chosen times and reads the day header of each row. It
 * checks that rows fall under today, yesterday and earlier, and that only the first row of each
 * day group shows a header. Times are in seconds, taken from today's local midnight.
 */
package com.youku.tv.assistant.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.models.PlayRecordItem;
import com.youku.tv.assistant.models.PlayRecordedItemHistory;
import com.youku.tv.assistant.ui.fragmnets.PlayListHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PlayRecordAdapterTest {

    @Test
    public void recordsAreGroupedUnderTodayYesterdayAndEarlier() throws Exception {
        PlayListHost.startApp();
        // Midnight today in the default time zone. Milliseconds are left as they are, so dividing
        // by 1000 drops them.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // yesterday is midnight minus 3600 s, which is 23:00 the day before. Below, yesterday -
        // 86400 * 3 is 23:00 four days ago and yesterday - 86400 is 23:00 two days ago; both count
        // as earlier.
        long now = System.currentTimeMillis() / 1000, yesterday = midnight.getTimeInMillis() / 1000 - 3600;
        PlayRecordAdapter adapter = new PlayRecordAdapter(RuntimeEnvironment.getApplication());

        // Both "now" records fall under today, so only position 0 has a header and position 1
        // returns null.
        adapter.setData(Arrays.asList(record(now), record(now), record(yesterday), record(yesterday - 86400 * 3)));
        assertEquals("今天", header(adapter, 0));
        assertNull(header(adapter, 1));
        assertEquals("昨天", header(adapter, 2));
        assertEquals("更早", header(adapter, 3));

        // without a yesterday, "earlier" follows today directly
        adapter.setData(Arrays.asList(record(now), record(yesterday - 86400)));
        assertEquals("今天", header(adapter, 0));
        assertEquals("更早", header(adapter, 1));
    }

    private static PlayRecordItem record(long lastupdate) {
        PlayRecordItem item = new PlayRecordItem();
        // The id is built from the time, so the two "now" records share an id.
        item.showid = "s" + lastupdate;
        item.history = new PlayRecordedItemHistory();
        item.history.lastupdate = lastupdate;
        return item;
    }

    private static String header(PlayRecordAdapter adapter, int position) {
        // A throwaway LinearLayout is the parent, and convertView is null, so every call inflates
        // a fresh row.
        View row = adapter.getView(position, null, new LinearLayout(RuntimeEnvironment.getApplication()));
        if (row.findViewById(R.id.layout_play_recorded_item_header_area).getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) row.findViewById(R.id.layout_play_recorded_item_header_text)).getText().toString();
    }
}
