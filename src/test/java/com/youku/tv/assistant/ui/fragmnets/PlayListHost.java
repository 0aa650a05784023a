/*
 * A test activity that plays the part of the main screen for the play list: a ViewPager of three
 * blank pages, with PlayListFragment in the content layout, so the fragment's "+" footer can
 * change pages. startApp boots LauncherActivity and waits for AppContext2, then wipes login,
 * tables, the first-use flag and the managers' in-memory lists. start calls startApp, builds the
 * host, waits for the list to load and clears the record of started activities. position maps a
 * row object to its list position.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.NewReleaseManager;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.PlayRecordManager;
import com.youku.tv.assistant.models.PlayInfoBean;
import com.youku.tv.assistant.models.PlayRecordItem;
import com.youku.tv.assistant.models.PlayRecordedItemHistory;
import com.youku.tv.assistant.models.PluginNewRelease;
import com.youku.tv.assistant.models.ReputationInfo;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;
import com.youku.tv.assistant.utils.PrefsHelper;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Hosts PlayListFragment the way MainActivity does: over a pager of three tabs (here empty pages). */
public class PlayListHost extends BaseActivity {

    /**
     * Public so tests can read the current page after the fragment's footer is clicked.
     */
    public ViewPager pager;

    /**
     * Starts the app and waits for its init. The app's singletons outlive a test, so what earlier
     * tests left (login, tables, first-use flag, lists) is cleared as on a new install.
     */
    public static void startApp() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Waits at most 50 rounds of StandIns.run(100). Unlike the other tests' loops, it carries
        // on even if init never finishes.
        for (int i = 0; i < 50 && !AppContext2.getInstance().initialized; i++) {
            StandIns.run(100);
        }
        // The cleanup comes after the wait, so logout and the table drops act on an initialised
        // AppContext2 and database.
        AppContext2.getInstance().logout();
        for (Class<?> table : new Class<?>[] { PlayInfoBean.class, PluginNewRelease.class, ReputationInfo.class,
                PlayRecordItem.class, PlayRecordedItemHistory.class }) {
            AppContext2.database.dropTable(table);
        }
        // Puts the first-use flag back to true, as on a new install.
        new PrefsHelper(AppContext2.getInstance(), "TVAssistant").putBoolean("IS_FIRST_USE", true);
        // Dropping the tables alone would leave the singleton managers' cached lists. Clearing
        // them keeps rows from earlier tests out of the next load.
        PlayListManager.getInstance().getPlayInfoList().clear();
        PlayRecordManager.getInstance().getRecords().clear();
        NewReleaseManager.getInstance().release();
    }

    /** The app started, then this host with the play list loaded and synced. */
    public static PlayListHost start() throws Exception {
        startApp();
        PlayListHost host = Robolectric.buildActivity(PlayListHost.class).setup().get();
        // Gives the play list's load and server sync time with StandIns.run(3000) before tests
        // read it.
        StandIns.run(3000);
        // Clears the application shadow's queue of started activities, so getNextStartedActivity
        // in a test sees only the launches that test triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return host;
    }

    /** The list position of a row (plugin rows equal each other, so not indexOf), after the pull header. */
    public static int position(PlayInfoBean row) {
        // Compares by identity, because plugin rows compare equal, and returns i + 1 because
        // list-view position 0 is the pull header. For example, the third row has i = 2 and gives
        // position 3.
        List<PlayInfoBean> rows = PlayListManager.getInstance().getPlayInfoList();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == row) {
                return i + 1;
            }
        }
        throw new AssertionError("not in the list: " + row.getShowname());
    }

    @Override
    protected int getLayoutId() {
        // Returns 0, and the views this host needs are built in code in findViewById.
        return 0;
    }

    @Override
    protected void findViewById() {
        // The pager gets R.id.pager and goes into BaseActivity's mContentLayout.
        pager = new ViewPager(this);
        pager.setId(R.id.pager);
        mContentLayout.addView(pager);
    }

    @Override
    protected void initDate(Bundle savedInstanceState) {
        // Three blank pages, one per tab. instantiateItem returns the view itself as the page key,
        // which is what isViewFromObject compares against.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            public void destroyItem(ViewGroup container, int position, Object o) {
                container.removeView((View) o);
            }
        });
        // Added after the pager has its adapter, into layout_content.
        addFragment(R.id.layout_content, new PlayListFragment());
    }

    @Override
    protected boolean registerReceiver() {
        // Returns false, and setBroadcaseFilter below adds nothing.
        return false;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {
    }
}
