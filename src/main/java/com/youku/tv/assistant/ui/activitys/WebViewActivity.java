/*
 * Shows a web page in a WebView, taking the URL and an optional title from the launching intent's
 * "url" and "title" extras. findViewById binds the views and configures the WebView; initDate then
 * validates the extras, sets up the title bar and loads the page, so it depends on mWebView
 * already being set. A progress bar follows loading through the chrome client's progress callback
 * and the client's page start and finish callbacks. Back presses walk the WebView history before
 * leaving the screen, and clicked links load inside the same WebView.
 */
package com.youku.tv.assistant.ui.activitys;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;

public class WebViewActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mprogreBar;
    private String mUrl;
    private String mTitle;
    /**
     * Intent extra keys read in initDate. A caller must supply a non-empty url or initDate throws;
     * the title may be omitted.
     */
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_URL = "url";

    @Override
    protected void setBroadcaseFilter(IntentFilter intentfilter) {

    }

    @Override
    protected void findViewById() {
        mWebView = (WebView)findViewById(R.id.webView);
        mprogreBar = (ProgressBar)findViewById(R.id.progress);
        initWebViewSettings();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initDate(Bundle savedInstanceState) {
        // A missing intent or an empty url stops with IllegalArgumentException instead of loading
        // nothing.
        if (getIntent() == null) {
            throw  new IllegalArgumentException("Bundle is empty");
        }
        mUrl = getIntent().getStringExtra(PARAM_URL);
        if (TextUtils.isEmpty(mUrl)) {
            throw new IllegalArgumentException("url is empty");
        }
        mTitle = getIntent().getStringExtra(PARAM_TITLE);
        // Called after mTitle is read, because initTitle's choice between showing and hiding the
        // bar depends on it.
        initTitle(navBarLayout);
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void initTitle(NavBarLayout mNavBarLayout) {
        // The navbar is shown with up navigation only when a title was passed; otherwise GONE
        // removes it from the layout.
        if (!TextUtils.isEmpty(mTitle)) {
            mNavBarLayout.setHomeAsUp(this);
            mNavBarLayout.setTitle(mTitle);
            mNavBarLayout.setVisibility(View.VISIBLE);
        } else {
            mNavBarLayout.setVisibility(View.GONE);
        }
        super.initTitle(mNavBarLayout);
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // While the WebView has history, Back goes to the previous page and consumes the key. Only
        // on the first page does the key reach the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                result = true;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Applies the same history walk to back presses that arrive here; on the first page the
        // activity finishes.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 初始化webView
     */
    private void initWebViewSettings() {
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
        // The single-column layout fits page content to the view's width.
        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            mprogreBar.setProgress(newProgress);
            FileLogger.debug(TAG,"onProgressChanged newProgress = " + newProgress);
            // At 100 the load is complete and the bar is hidden. Any lower value shows it again,
            // so a new navigation makes it reappear.
            if(newProgress == 100) {
                mprogreBar.setVisibility(View.GONE);
            }
            else {
                mprogreBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Page start and finish also toggle the bar, alongside the progress updates.
            mprogreBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            mprogreBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loads each clicked URL in this same WebView and returns true, so link navigation
            // stays inside the screen and its back history.
            webView.loadUrl(url);
            return true;
        }
    };
}
