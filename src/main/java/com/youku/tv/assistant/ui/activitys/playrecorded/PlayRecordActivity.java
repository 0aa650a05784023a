/*
 * Shows the signed-in user's play records in a list. When no user is signed in, it shows a login
 * header and button that open LoginActivity instead. At setup the adapter is filled from
 * PlayRecordManager's records on a later UI pass, and a remote fetch starts only if a user is
 * present. Later broadcasts keep the screen current: a login notification hides the login prompts
 * and starts a fetch, and the record and playlist change actions reload the adapter from the same
 * manager.
 */
package com.youku.tv.assistant.ui.activitys.playrecorded;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.manager.PlayRecordManager;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.activitys.login.LoginActivity;
import com.youku.tv.assistant.ui.adapters.PlayRecordAdapter;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;

public class PlayRecordActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private View emptyView;
    private PlayRecordAdapter adapter;

    private View headerView;
    private TextView loginView;
    private Button loginBtn;

    @Override
    protected void findViewById() {
        headerView = findViewById(R.id.layout_play_recorded_header);
        loginView = (TextView) findViewById(R.id.layout_login_view);
        loginBtn = (Button) findViewById(R.id.layout_login_btn);
        listView = (ListView) findViewById(R.id.listview);
        emptyView = findViewById(R.id.listview_empty_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_recorded;
    }

    @Override
    protected void initDate(Bundle savedInstanceState) {
        loginView.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        headerView.setOnClickListener(this);
        // A non-null userInfo is treated as signed in, so the login prompts are hidden and records
        // are requested from the server. A signed-out user sees the prompts plus whatever the
        // manager already holds.
        if (AppContext2.getInstance().userInfo != null) {
            headerView.setVisibility(View.GONE);
            loginBtn.setVisibility(View.GONE);
            new RemoteApi().fetchPlayRecords();
        } else {
            headerView.setVisibility(View.VISIBLE);
            loginBtn.setVisibility(View.VISIBLE);
        }
        // With the empty view set, the list shows it whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.layout_list_footer_blank, null));
        adapter = new PlayRecordAdapter(this);
        listView.setAdapter(adapter);
        // Posting defers the first fill until the list's message queue runs, after the adapter is
        // attached. It reads the manager's records as they are at that moment, which may be
        // earlier than the fetch result.
        listView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(PlayRecordManager.getInstance().getRecords());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initTitle(NavBarLayout navBar) {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.title_cloud_recorded);
        super.initTitle(navBar);
    }

    @Override
    public void onClick(View v) {
        // All three login entry points lead to the same screen.
        if (v.equals(loginView) || v.equals(loginBtn) || v.equals(headerView)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onReceive(String action, int what, Bundle bundle) {

        // Only the login notification carrying this exact what code hides the prompts and fetches;
        // any other code for this action is ignored here.
        if (action.equals("NOTIFY_LOGON")) {
            if (what == 1048580) {
                headerView.setVisibility(View.GONE);
                loginBtn.setVisibility(View.GONE);
                RemoteApi remoteApi = new RemoteApi();
                remoteApi.fetchPlayRecords();
            }
        } else if (action.equals("ACTION_PLAY_RECORDED")) {
            adapter.setData(PlayRecordManager.getInstance().getRecords());
            adapter.notifyDataSetChanged();
        } else if (action.equals("ACTION_ON_PLAYLIST_CHANGED")) {
            adapter.setData(PlayRecordManager.getInstance().getRecords());
            adapter.notifyDataSetChanged();
        }
        // super runs after this class's own handling, for every action.
        super.onReceive(action, what, bundle);
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter intentFilter) {
        // These three actions are exactly the ones onReceive handles.
        intentFilter.addAction("NOTIFY_LOGON");
        intentFilter.addAction("ACTION_PLAY_RECORDED");
        intentFilter.addAction("ACTION_ON_PLAYLIST_CHANGED");
    }

    @Override
    protected boolean showPlayControlLayout() {
        return false;
    }
}
