/*
 * Hosts the search screen as one search fragment added to the search_root container, with the
 * navigation bar hidden, no play control layout and no broadcast receiver. When the activity
 * receives a new intent, the existing fragment is reset instead of a new one being added.
 */
package com.youku.tv.assistant.ui.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.ui.fragmnets.SearchFragmeng;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;

public class SearchActivity extends BaseActivity {

    SearchFragmeng mSearchFragment;

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter intentfilter) {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected boolean showPlayControlLayout() {
        return false;
    }

    @Override
    protected void initDate(Bundle savedInstanceState) {
        mSearchFragment=new SearchFragmeng();
        addFragment(R.id.search_root, mSearchFragment);
    }

    @Override
    public void initTitle(NavBarLayout mNavBarLayout) {
        mNavBarLayout.hide();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // mSearchFragment is assigned in initDate, so this relies on initDate having run before a
        // new intent arrives.
        mSearchFragment.reset();

    }
}
