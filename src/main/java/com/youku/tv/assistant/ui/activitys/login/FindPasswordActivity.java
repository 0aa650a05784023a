/*
 * Shows the password-recovery web page inside the app: when views are set up it puts a
 * WebViewFragment, aimed at the recovery address, into the layout_content container, gives the nav
 * bar a home-as-up button and title, and opts out of broadcast handling.
 */
package com.youku.tv.assistant.ui.activitys.login;

import android.content.IntentFilter;
import android.os.Bundle;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.fragmnets.WebViewFragment;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;

public class FindPasswordActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return 0;
	}
	
	@Override
	protected void findViewById() {
		WebViewFragment wvFrag = new WebViewFragment();
		// The address is set on the fragment before addFragment, so the fragment already holds it
		// when handed over.
		wvFrag.mUrl = "https://www.videoportal.example/user_getPwd/";
		addFragment(R.id.layout_content, wvFrag);
	}

	@Override
	protected void initDate(Bundle bundle) {

	}
	
	@Override
	public void initTitle(NavBarLayout navBarLayout) {
		navBarLayout.setHomeAsUp(this);
		navBarLayout.setTitle(R.string.logon_find_pwd);
		super.initTitle(navBarLayout);
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
		
	}

}
