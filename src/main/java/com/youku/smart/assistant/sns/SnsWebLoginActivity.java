/*
 * Runs the browser-based third-party login. It reads the provider from the launching Intent and
 * loads that provider's authorization page in a WebView, with cookies and cache cleared first. The
 * first time a page starting with the provider's redirect URL begins loading, QQ's token, lifetime
 * and openid are parsed from the URL and handed to SnsLoginManager to post. Loading-dialog
 * requests go through a Handler that drops them once the activity is finishing or destroyed. A
 * NOTIFY_LOGON broadcast closes the activity, and tapping the error view reloads from the start.
 */
package com.youku.smart.assistant.sns;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youku.multiscreensdk.common.utils.log.LogManager;
import com.youku.smart.assistant.R;
import com.youku.smart.assistant.loading.LoadingObject;
import com.youku.smart.assistant.loading.YoukuLoading;
import com.youku.tv.assistant.ui.activitys.BaseActivity;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;
import com.youku.tv.assistant.utils.NetworkUtils;

import java.io.Serializable;

public class SnsWebLoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SnsWebLoginActivity.class.getSimpleName();
	public static final String KEY_SNS_AUTHORIZE = "key_sns_authorize";

	private WebView authorizationView;
	private LoadingObject loadingObject;
	private View errorView;

	private SnsLoginInfo snsLoginInfo;
	/**
	 * Number of redirect hits since the last load; only the first is acted on, and onPause reads
	 * it to decide whether to close YoukuLoading.
	 */
	private int redirectCount = 0;
	private static final int SHOW_LOADING_PROGRESS = 100;
	private static final int DISSMISS_LOADING_PROGRESS = 200;
	/**
	 * Created on the main thread with no looper argument, so it handles show and dismiss requests
	 * on the UI thread in the order they were sent.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_LOADING_PROGRESS:
				// Skipped once the activity is finishing or destroyed, because showing or
				// dismissing a dialog whose window is gone throws.
				if (!isDestroyed() && !isFinishing()) {
					loadingObject.show();
				}
				break;
			case DISSMISS_LOADING_PROGRESS:
				if (!isDestroyed() && !isFinishing()) {
					loadingObject.dismiss();
				}
				break;

			default:
				break;
			}
		}

	};

	private void dismissLoading() {
		mHandler.sendEmptyMessage(DISSMISS_LOADING_PROGRESS);
	}

	private void showLoading() {
		mHandler.sendEmptyMessage(SHOW_LOADING_PROGRESS);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_authorization_sns;
	}

	@Override
	protected void findViewById() {
		authorizationView = (WebView) findViewById(R.id.authorizationView);
		loadingObject = LoadingObject.obtain(this);
		errorView = findViewById(R.id.layout_error);
		errorView.setOnClickListener(this);
	}

	@Override
	protected void initDate(Bundle savedInstanceState) {
		// The dialog is shown before loading begins; loadOrRefresh dismisses it again if there is
		// no login info.
		showLoading();
		initAuthorizeInfo();
		loadOrRefresh();
	}

	private SnsLoginInfo initAuthorizeInfo() {
		// A missing extra, or one that is not a SnsType, leaves snsLoginInfo null; loadOrRefresh
		// then shows a toast and finishes.
		Serializable snsType = getIntent().getSerializableExtra(KEY_SNS_AUTHORIZE);
		if (snsType instanceof SnsType) {
			snsLoginInfo = SnsLoginManager.getInstance().createLoginInfo((SnsType) snsType);
		}
		return snsLoginInfo;
	}

	private void loadOrRefresh() {
		// Clears the previous page before a retry; redirectCount is reset so a retried login can broadcast
		// again.
		authorizationView.loadUrl("about:blank");
		redirectCount = 0;
		if (snsLoginInfo == null) {
			NetworkUtils.showToast("登录信息错误!");
			dismissLoading();
			finish();
		} else {
			String authUrl = snsLoginInfo.getAuthorizeUrl();
			LogManager.d(TAG, "Authorize url = " + authUrl);
			this.initWebViewSettings(authUrl);
		}
	}

	private void initWebViewSettings(String myUrl) {
		/** 设置cookies初始化 */
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		// Removing all cookies means the provider does not see a session from an earlier login.
		if (CookieManager.getInstance().hasCookies()) {
			CookieManager.getInstance().removeSessionCookie();
			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().removeExpiredCookie();
		}

		// Clearing the cache and history, together with LOAD_NO_CACHE, makes every retry fetch the
		// page again from the network.
		authorizationView.clearCache(true);
		authorizationView.clearHistory();
		WebSettings webSettings = authorizationView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		webSettings.setJavaScriptEnabled(true); // 设置JS可用
		// A new client is set on every load; it drives the loading dialog and captures the
		// redirect.
		authorizationView.setWebViewClient(new AuthWebViewClient()); // 设置加载监听
		authorizationView.loadUrl(myUrl); // 开始加载
	}

	class AuthWebViewClient extends WebViewClient {
		private void parseRedirectUrl(String url) {
			/**
			 * 拦截授权回调的重定向url，获取相关参数
			 */
			if ((url != null) && url.contains("openid")
					&& (snsLoginInfo instanceof QqLoginInfo)) {
				// Takes the text after the first '#'. For example,
				// "#access_token=abc&expires_in=3600&openid=xyz" sets the token to abc, the
				// lifetime to 3600 and the openid to xyz.
				String[] params = url.split("#")[1].split("&");

				for (String item : params) {
					// Only these three keys are stored; any other pair, such as state, is ignored.
					String[] param = item.split("=");
					if ("access_token".equals(param[0])
							&& !TextUtils.isEmpty(param[1])) {
						snsLoginInfo.setAccessToken(param[1]);
					}

					if ("expires_in".equals(param[0])
							&& !TextUtils.isEmpty(param[1])) {
						snsLoginInfo.setExpiresIn(Integer.valueOf(param[1]));
					}

					if ("openid".equals(param[0])
							&& !TextUtils.isEmpty(param[1])) {
						LogManager.e(TAG, " set openid = " + param[1]);
						snsLoginInfo.setOpenid(param[1]);
					}

				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogManager.d(TAG, "SnsWebLoginActivity DefaultWebClient onPageFinished url = " + url);
			super.onPageFinished(view, url);
			// Each finished page dismisses the dialog that onPageStarted showed for it.
			dismissLoading();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogManager.d(SnsWebLoginActivity.TAG, "SnsWebLoginActivity DefaultWebClient onPageStarted url = " + url);
			LogManager.d(TAG, "onPageStarted url = " + url);
			// Every page start shows the dialog again, redirects included; onPageFinished or
			// onReceivedError hides it.
			showLoading();
			if (!NetworkUtils.isNetworkAvailable()) {
				NetworkUtils.showToast(R.string.toast_network_unavailable);
				dismissLoading();
			} else {
				showErrorPage(false);
				// if授权回调redirect url 等同定义的重定向url，则获取相关参数值
				String redirectUrl = snsLoginInfo.getAuthorizeRedirectUrl();
				// startsWith accepts the redirect URL followed by any fragment or query. Checking
				// redirectCount == 0 keeps a later start of a matching URL from posting the login
				// a second time.
				if (url.startsWith(redirectUrl) && (redirectCount == 0)) {
					LogManager.d(TAG, " webview redirect url = " + url);
					redirectCount = redirectCount + 1;

					if (snsLoginInfo instanceof QqLoginInfo) {
						parseRedirectUrl(url);
						// Posts right after parsing, with whatever fields the parse found.
						SnsLoginManager.getInstance().broadcastLoginInfo(snsLoginInfo);
						LogManager.d(TAG, "snsLoginInfo = " + snsLoginInfo.getSnsType());
					}
				}

			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismissLoading();
			showErrorPage(true);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			LogManager.d(TAG, "SnsWebLoginActivity DefaultWebClient onReceivedSslError");
			// Cancelling stops the load on any certificate error instead of going ahead.
			handler.cancel(); // 拒绝无效证书
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogManager.d(TAG, "SnsWebLoginActivity DefaultWebClient shouldOverrideUrlLoading url = " + url);
			// Every navigation is parsed here too; onPageStarted may parse the same URL again,
			// which writes the same values.
			parseRedirectUrl(url);
			view.loadUrl(url); // 根据url加载页面
			// Loading the URL in this view and returning true keeps every navigation inside this
			// WebView.
			return true;
		}
	}

	public void showErrorPage(boolean errorPage) {
		// The error view and the WebView are never visible at the same time.
		if (errorPage) {
			errorView.setVisibility(View.VISIBLE);
			authorizationView.setVisibility(View.GONE);
		} else {
			errorView.setVisibility(View.GONE);
			authorizationView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcaseFilter(IntentFilter mfilter) {
		// Registers only NOTIFY_LOGON, the action that onReceive handles.
		mfilter.addAction("NOTIFY_LOGON");
	}

	@Override
	public void initTitle(NavBarLayout navBarLayout) {
		super.initTitle(navBarLayout);
		navBarLayout.setHomeAsUp(this);
		navBarLayout.setTitle(R.string.title_login);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_error:
			loadOrRefresh();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed directly rather than through the Handler, so the dialog closes before the
		// activity pauses.
		loadingObject.dismiss();
		LogManager.d(TAG, "index = " + redirectCount);
		// If no redirect was handled, the app-wide YoukuLoading dialog is closed too; once a login
		// has been posted, it is left showing.
		if (redirectCount == 0) {
			YoukuLoading.dismiss3();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReceive(String action, int command, Bundle bundle) {
		LogManager.d(TAG, "SnsWebLoginAcitivity onReceive action = " + action + " type = " + command);
		if (action.equals("NOTIFY_LOGON")) {
			// Both commands close the activity in the same way; any other command under
			// NOTIFY_LOGON leaves it open.
			if (command == 1048580) {
				dismissLoading();
				finish();
			} else if (command == 1048581) {
				dismissLoading();
				finish();
			}
		} 
		// The base class still receives every action after this handling.
		super.onReceive(action, command, bundle);
	}
}
