package com.youku.tv.assistant.ui.fragmnets;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.ui.activitys.BaseActivity;

/** A screen of the app's own BaseActivity that holds one fragment in its content, as a tab or page does. */
public abstract class FragmentHost<F extends Fragment> extends BaseActivity {

    public final F fragment = newFragment();

    protected abstract F newFragment();

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initDate(Bundle savedInstanceState) {
        addFragment(R.id.layout_content, fragment);
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter intentfilter) {
    }
}
