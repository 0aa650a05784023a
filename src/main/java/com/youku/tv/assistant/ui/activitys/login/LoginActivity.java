/*
 * Handles sign-in by account and password or through two social accounts. Clicks are routed by
 * view id: the password form is checked and sent through RemoteApi, WeChat goes through
 * SnsLoginManager, and QQ opens SnsWebLoginActivity. The result comes back as broadcasts, and the
 * activity closes itself on the success code. The progress dialog and the loginHttpRequest field
 * are shared by the click path, the dialog's cancel listener and onReceive.
 */
package com.youku.tv.assistant.ui.activitys.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baseproject.network.IHttpRequest;
import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.smart.assistant.R;
import com.youku.smart.assistant.loading.YoukuLoading;
import com.youku.smart.assistant.sns.SnsLoginManager;
import com.youku.smart.assistant.sns.SnsType;
import com.youku.smart.assistant.sns.SnsWebLoginActivity;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.models.RequestResultParser;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.dialogs.DialogHelper;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;
import com.youku.tv.assistant.utils.ToastUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText accountView, pwdView;
	private TextView forgetView;
	private Button loginBtn;
	private Button btnWeixinLogin;
	private Button btnQQLogin;
	private Dialog dialog;

	private IHttpRequest<RequestResultParser> loginHttpRequest;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void findViewById() {
		accountView = (EditText) findViewById(R.id.layout_login_username_view);
		pwdView = (EditText) findViewById(R.id.layout_login_pwd_view);
		forgetView = (TextView) findViewById(R.id.layout_login_pwd_forget);
		loginBtn = (Button) findViewById(R.id.layout_login_btn);
		btnWeixinLogin = (Button) findViewById(R.id.btn_login_by_weixin);
		btnQQLogin = (Button) findViewById(R.id.btn_login_by_qq);
	}

	@Override
	protected void initDate(Bundle bundle) {
		forgetView.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		btnWeixinLogin.setOnClickListener(this);
		btnQQLogin.setOnClickListener(this);
		forgetView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetView.getPaint().setAntiAlias(true);
		// Built once here and reused for every attempt. Cancelling it aborts the pending request,
		// so the request is kept in a field rather than a local.
		dialog = DialogHelper.createProgressDialog(this, getResources().getString(R.string.logon_loading), true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// This is null until the first password login is sent, so cancelling before that
				// cancels nothing and shows no toast.
				if (loginHttpRequest != null) {
					loginHttpRequest.cancel();
					ToastUtils.showShort(LoginActivity.this, R.string.logon_loading_cancel);
				}
			}
		});
	}

	@Override
	public void initTitle(NavBarLayout navBarLayout) {
		navBarLayout.setHomeAsUp(this);
		navBarLayout.setTitle(R.string.title_login);
		super.initTitle(navBarLayout);
	}

	@Override
	protected boolean showPlayControlLayout() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_login_pwd_forget:
				findPassword();
				break;
			case R.id.layout_login_btn:
				LoginByOfficial();
				break;
			case R.id.btn_login_by_weixin:
				loginBySnsSDK(SnsType.TENCENT_WECHAT);
				break;
			case R.id.btn_login_by_qq:
				loginBySnsWeb(SnsType.TENCENT_QQ);
				break;
		}
	}

	private void findPassword() {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * Both fields are trimmed first, so input of only spaces counts as empty. The account is
	 * checked first, so with both fields empty only the username hint appears.
	 */
	private void LoginByOfficial() {
		String userName = accountView.getText().toString().trim();
		String userPwd = pwdView.getText().toString().trim();

		if (TextUtils.isEmpty(userName)) {
			ToastUtils.showLong(this, R.string.logon_username_empty_hint);
		} else if (TextUtils.isEmpty(userPwd)) {
			ToastUtils.showLong(this, R.string.logon_pwd_empty_hint);
		} else {
			// The dialog is shown before sending so the user can cancel. It is closed in onReceive
			// when NOTIFY_LOGON arrives.
			dialog.show();
			loginHttpRequest = new RemoteApi().login(userName, userPwd);
		}
	}

	/**
	 * A null type does nothing; otherwise SnsLoginManager runs the flow with this activity as
	 * context.
	 */
	private void loginBySnsSDK(SnsType snstype) {
		if (snstype != null) {
			SnsLoginManager.getInstance().login(this, snstype);
		}
	}

	/**
	 * The type is passed under the key_sns_authorize extra; a null type opens nothing.
	 */
	private void loginBySnsWeb(SnsType snstype) {
		if (snstype != null) {
			Intent intent = new Intent(this, SnsWebLoginActivity.class);
			intent.putExtra("key_sns_authorize", snstype);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Hides any loading indicator shown from ACTION_YOUKU_LOADING_SHOW so it does not outlive
		// the screen.
		YoukuLoading.dismiss3();
		super.onDestroy();
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle extras) {

		LogManager.d(TAG, "onReceive action = " + action + " type = " + resultCode);
		// For NOTIFY_LOGON, code 1048580 hides the loading indicator and finishes the activity,
		// and code 1048581 only hides it. Any code, including others, closes the progress dialog.
		if (action.equals("NOTIFY_LOGON")) {
			// logon succeeded
			if (resultCode == 1048580)
			{
				YoukuLoading.dismiss3();
				finish();
			// logon failed
			} else if (resultCode == 1048581)
			{
				YoukuLoading.dismiss3();
			}
			dialog.dismiss();
		} else if (action.equals("ACTION_YOUKU_LOADING_DISMISS")) {
			YoukuLoading.dismiss3();
		} else if (action.equals("ACTION_YOUKU_LOADING_SHOW")) {
			YoukuLoading.show3(this);
		}
		// The base class still gets every action after local handling.
		super.onReceive(action, resultCode, extras);
	}

	@Override
	protected boolean registerReceiver() {
		// Opts in to broadcast handling; the three actions listed in setBroadcaseFilter are the
		// ones onReceive acts on.
		return true;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter filter) {
		filter.addAction("NOTIFY_LOGON");
		filter.addAction("ACTION_YOUKU_LOADING_DISMISS");
		filter.addAction("ACTION_YOUKU_LOADING_SHOW");
	}

	@Override
	protected boolean setNavBarOverlay() {
		return false;
	}
}
