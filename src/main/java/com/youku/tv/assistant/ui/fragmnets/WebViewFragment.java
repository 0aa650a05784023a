/*
 * Shows a web page in an embedded WebView with back, forward and refresh buttons and a progress
 * bar. createView finds the views and wires the buttons to onClick. init then configures the
 * WebView and loads mUrl, so createView must run first and mUrl must already be set.
 * WebChromeProgressClient drives the progress bar, and WebNavigationClient keeps link navigation
 * inside the page. Downloads go to an ACTION_VIEW intent. The host must forward back presses to
 * onKeyDown so they walk the page history.
 */
package com.youku.tv.assistant.ui.fragmnets;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    private ProgressBar mProgressbar;
    private WebView mWebView;
    /**
     * Read only once, in init, so it must be assigned before init runs. Changing it afterwards
     * does not load anything.
     */
    public String mUrl;
    private ImageView mBackBtn;
    private ImageView mForwardBtn;
    private ImageView mRefreshBtn;

    NavBarLayout mNavBarLayout;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View contentView, Bundle savedInstanceState) {
        mProgressbar = (ProgressBar) contentView.findViewById(R.id.webview_progress);
        mWebView = (WebView) contentView.findViewById(R.id.webview_webview);
        mBackBtn = (ImageView) contentView.findViewById(R.id.webview_back);
        mForwardBtn = (ImageView) contentView.findViewById(R.id.webview_forward);
        mRefreshBtn = (ImageView) contentView.findViewById(R.id.webview_refresh);

        mBackBtn.setOnClickListener(this);
        mForwardBtn.setOnClickListener(this);
        mRefreshBtn.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_web_view;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        String url = mUrl;
        // Starts at 25 percent zoom. Together with wide viewport and overview mode below, this
        // fits wide pages to the screen while pinch zoom stays available.
        mWebView.setInitialScale(25);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeProgressClient());
        mWebView.setWebViewClient(new WebNavigationClient());
        // The WebView does not download files itself; the download URL is handed to whatever app
        // handles ACTION_VIEW for it.
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter filter) {

    }

    @Override
    public void onReceive(String action, int type, Bundle data) {

    }

    class WebChromeProgressClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {


            // Progress 100 hides the bar. Any lower value makes the bar visible again, so each new
            // load brings it back, e.g. 40 shows it at 40 after an earlier load hid it.
            if (newProgress == 100) {
                mProgressbar.setVisibility(View.GONE);
            } else {
                if (mProgressbar.getVisibility() == View.GONE)
                    mProgressbar.setVisibility(View.VISIBLE);
                mProgressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }

    class WebNavigationClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Link clicks are loaded in this same WebView rather than opened in another app.
            mWebView.loadUrl(url);
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWebView is only assigned in createView, so it can still be null here.
        if (mWebView != null) {
            mWebView.clearCache(true);
        }
    }

    /**
     * Not a framework override; the host calls it. It returns true only when the WebView had
     * history to go back to, so the host can run its normal back handling otherwise.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.webview_back) {
            mWebView.goBack();
        } else if (id == R.id.webview_forward) {
            mWebView.goForward();
        } else if (id == R.id.webview_refresh) {
            mWebView.reload();
        }
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        mNavBarLayout = navBarLayout;
    }
}
