/*
 * Checks how DescribeFragment labels its two credit rows by show category. The fragment sits in a
 * FragmentHost run with a plain Application, so the app's own Application class is not used. Each
 * case sets only the category and two credit arrays on a new ShowInfo, calls refresh on the same
 * fragment and reads the label and content of the director row and the actors row. assertRows
 * expects the whole actors row hidden when no second value is given.
 */
package com.youku.tv.assistant.ui.fragmnets.detail;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.models.ShowInfo;
import com.youku.tv.assistant.ui.fragmnets.FragmentHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DescribeFragmentTest {

    /** Holds the description as DetailActivity's first tab does. */
    public static class Host extends FragmentHost<DescribeFragment> {
        /**
         * Called by FragmentHost's field initializer while the activity is being constructed.
         */
        @Override
        protected DescribeFragment newFragment() {
            return new DescribeFragment();
        }
    }

    private Host host;

    @Test
    public void rowsAndLabelsFollowTheCategory() {
        host = Robolectric.buildActivity(Host.class).setup().get();

        // "综艺": production fills the first row under label_play, and host fills the second under
        // label_host.
        ShowInfo variety = show("综艺");
        variety.production = new String[] {"湖南卫视"};
        variety.host = new String[] {"阿明"};
        host.fragment.refresh(variety);
        assertRows(R.string.label_play, "湖南卫视", R.string.label_host, "阿明");

        // "动漫": director fills the first row and voice fills the second under label_voice.
        ShowInfo cartoon = show("动漫");
        cartoon.director = new String[] {"林远"};
        cartoon.voice = new String[] {"周晴"};
        host.fragment.refresh(cartoon);
        assertRows(R.string.label_director, "林远", R.string.label_voice, "周晴");

        // "纪录片": production fills the first row under label_product, and the actors row is hidden
        // even though performer is set.
        ShowInfo documentary = show("纪录片");
        documentary.production = new String[] {"远山影业"};
        documentary.performer = new String[] {"韩川"};
        host.fragment.refresh(documentary);
        assertRows(R.string.label_product, "远山影业", 0, null);

        // "电影": distributor fills the product row and performer goes under label_actors.
        ShowInfo movie = show("电影");
        movie.distributor = new String[] {"海港电视台"};
        movie.performer = new String[] {"黎峰"};
        host.fragment.refresh(movie);
        assertRows(R.string.label_product, "海港电视台", R.string.label_actors, "黎峰");
    }

    private static ShowInfo show(String category) {
        ShowInfo info = new ShowInfo();
        info.showcategory = category;
        return info;
    }

    /**
     * The labels are string resource ids. Passing second as null expects the actors row hidden,
     * and secondLabel is then not read.
     */
    private void assertRows(int firstLabel, String first, int secondLabel, String second) {
        assertEquals(host.getString(firstLabel), text(R.id.fragment_describe_director_label));
        assertEquals(first, text(R.id.fragment_describe_director_content));
        // Visibility is read from the parent of the actors content view, so it covers the whole
        // row, label included.
        View actorsRow = (View) host.findViewById(R.id.fragment_describe_actors_content).getParent();
        assertEquals(second == null ? View.GONE : View.VISIBLE, actorsRow.getVisibility());
        if (second != null) {
            assertEquals(host.getString(secondLabel), text(R.id.fragment_describe_actors_label));
            assertEquals(second, text(R.id.fragment_describe_actors_content));
        }
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }
}
