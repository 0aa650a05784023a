package com.youku.tv.assistant.ui.fragmnets;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.StandIns;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.manager.PlayListManager;
import com.youku.tv.assistant.manager.PlayRecordManager;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.activitys.LauncherActivity;

import org.robolectric.Robolectric;

/** Hosts PlayListFragment the way MainActivity does: over a pager of three tabs (here empty pages). */
public class PlayListHost extends BaseActivity {

    public ViewPager pager;

    /** Starts the app, waits for its init, and empties the lists earlier tests left in the singletons. */
    public static void startApp() throws InterruptedException {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        for (int i = 0; i < 50 && !AppContext2.getInstance().initialized; i++) {
            StandIns.run(100);
        }
        PlayListManager.getInstance().getPlayInfoList().clear();
        PlayRecordManager.getInstance().getRecords().clear();
    }

    /** The app started, then this host with the play list loaded and synced. */
    public static PlayListHost start() throws InterruptedException {
        startApp();
        PlayListHost host = Robolectric.buildActivity(PlayListHost.class).setup().get();
        StandIns.run(3000);
        return host;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void findViewById() {
        pager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void initDate(Bundle savedInstanceState) {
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
        addFragment(R.id.layout_content, new PlayListFragment());
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {
    }
}
