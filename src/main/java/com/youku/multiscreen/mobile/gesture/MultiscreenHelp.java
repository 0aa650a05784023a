/*
 * Shows a help web page whose address arrives in the key_help_url intent extra, while triggering
 * silent device setup in the background. onCreate wires the views, starts the retry timer, gives
 * the WebView a JavaScript bridge and loads the page. Links on the help page's own host stay
 * inside the WebView behind a loading overlay, and other links go to an external viewer. onDestroy
 * stops the timer and makes one last setup attempt if no device has been found.
 */
package com.youku.multiscreen.mobile.gesture;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.multiscreen.mobile.R;
import com.youku.multiscreen.mobile.util.CommonUtils;
import com.youku.multiscreensdk.client.api.MultiScreenClientService;
import com.youku.multiscreensdk.client.silence.SilenceSetupEntryPoint;
import com.youku.multiscreensdk.common.servicenode.ServiceNode;
import com.youku.multiscreensdk.common.servicenode.ServiceType;
import com.youku.multiscreensdk.common.utils.log.LogManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MultiscreenHelp
  extends BaseActivity
  implements View.OnClickListener
{
  private static final String ANDROID = "Android";
  private static final String TAG = "MultiscreenHelp";
  private List<ServiceNode> devices;
  /**
   * Created on the activity's thread, so runnables posted from the timer thread run there.
   */
  private Handler handler = new Handler();
  private ImageView mBtnBack;
  private TextView mFirstTitle;
  private View mLoadingView;
  private MultiScreenClientService mMultiscreenClientService;
  private WebView mWebView;
  /**
   * Counts timer runs, including the final run that only cancels.
   */
  private int retryCount;
  private Timer timer;
  private String url;
  
  // Periodically retries the silent setup until a device is found or the retries run out.
  private void autoSetup()
  {
    this.timer = new Timer();
    this.timer.schedule(new TimerTask()
    {
      public void run()
      {
        MultiscreenHelp.this.retryCount++;
        MultiscreenHelp.this.devices = MultiscreenHelp.this.mMultiscreenClientService.getHaveSearchedServices(ServiceType.YOUKUPLAY);
        // The first run comes after 5 s and then one every 60 s. Runs 1 to 5 start a setup while
        // no device is known. Run 6, about 305 s in, or the first run that finds a device cancels
        // the timer, so at most five attempts are made.
        if ((MultiscreenHelp.this.retryCount < 6) && ((MultiscreenHelp.this.devices == null) || (MultiscreenHelp.this.devices.isEmpty())))
        {
          Bundle bundle = new Bundle();
          bundle.putInt("key_silence_setup_entrypoint", SilenceSetupEntryPoint.ENTRY_HELP.getValue());
          MultiscreenHelp.this.mMultiscreenClientService.startAutoSetup(MultiscreenHelp.this.getApplicationContext(), bundle);
          return;
        }
        MultiscreenHelp.this.timer.cancel();
        if ((MultiscreenHelp.this.devices != null) && (!MultiscreenHelp.this.devices.isEmpty())) {
          // Toasts must be shown on the UI thread, so the timer thread hands this one to the
          // handler.
          MultiscreenHelp.this.handler.post(new Runnable()
          {
            public void run()
            {
              CommonUtils.showTextToast(MultiscreenHelp.this.getApplicationContext(), R.string.mts_label_device_can_operate);
            }
          });
        }
      }
    }, 5000L, 60000L);
  }
  
  public void onBackPressed()
  {
    // Back first dismisses the loading overlay, then walks WebView history, and only then closes
    // the screen.
    if (this.mLoadingView.getVisibility() == View.VISIBLE) {
      this.mLoadingView.setVisibility(View.GONE);
    } else if (this.mWebView.canGoBack()) {
      this.mWebView.goBack();
    } else {
      finish();
    }
  }
  
  public void onClick(View view)
  {
    if (view.getId() == R.id.img_back) {
      finish();
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.mts_gs_webview_help);
    this.mMultiscreenClientService = MultiScreenClientService.getInstance();
    this.mBtnBack = ((ImageView)findViewById(R.id.img_back));
    this.mBtnBack.setOnClickListener(this);
    this.mFirstTitle = ((TextView)findViewById(R.id.first_title));
    this.mWebView = ((WebView)findViewById(R.id.webview));
    this.mLoadingView = findViewById(R.id.loading);
    this.url = getIntent().getStringExtra("key_help_url");
    autoSetup();
    this.mWebView.getSettings().setBuiltInZoomControls(true);
    this.mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    this.mWebView.getSettings().setJavaScriptEnabled(true);
    // Page scripts reach JSObject's annotated methods through the global name Android.
    this.mWebView.addJavascriptInterface(new JSObject(this), ANDROID);
    this.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    this.mWebView.setWebViewClient(new WebViewClient()
    {
      public void onPageFinished(WebView view, String url)
      {
        MultiscreenHelp.this.mLoadingView.setVisibility(View.GONE);
        super.onPageFinished(view, url);
      }
      
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        // A missing help URL, or a link whose host differs or is absent, sends the link to an
        // external app. If no app can open it, the failure is only logged.
        String helpHost = (MultiscreenHelp.this.url == null) ? null : Uri.parse(MultiscreenHelp.this.url).getHost();
        if ((helpHost == null) || (!helpHost.equalsIgnoreCase(Uri.parse(url).getHost())))
        {
          try
          {
            MultiscreenHelp.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          }
          catch (ActivityNotFoundException e)
          {
            LogManager.d(TAG, "no activity for " + url);
          }
          return true;
        }
        // Same-host links load in place and show the overlay, which onPageFinished hides again.
        view.loadUrl(url);
        MultiscreenHelp.this.mLoadingView.setVisibility(View.VISIBLE);
        return true;
      }
    });
    this.mWebView.loadUrl(this.url);
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.timer != null) {
      this.timer.cancel();
    }
    this.devices = this.mMultiscreenClientService.getHaveSearchedServices(ServiceType.YOUKUPLAY);
    if ((this.devices == null) || (this.devices.isEmpty()))
    {
      Bundle bundle = new Bundle();
      bundle.putInt("key_silence_setup_entrypoint", SilenceSetupEntryPoint.ENTRY_HELP.getValue());
      this.mMultiscreenClientService.startAutoSetup(getApplicationContext(), bundle);
    }
  }
  
  public class JSObject
  {
    Context mContext;
    
    JSObject(Context context)
    {
      this.mContext = context;
    }
    
    @JavascriptInterface
    public String getWifiSSID()
    {
      // Lets the help page read the name of the current Wi-Fi network.
      String ssid = CommonUtils.getCurrentWiFiSSID(MultiscreenHelp.this);
      LogManager.d(TAG, "WIFI SSID = " + ssid);
      return ssid;
    }
    
    @JavascriptInterface
    public void setTitle(final String title)
    {
      LogManager.d(TAG, "title = " + title);
      // Bridge methods are invoked off the UI thread, so the title view is updated through
      // runOnUiThread. Null or empty titles are ignored.
      if (!TextUtils.isEmpty(title)) {
        MultiscreenHelp.this.runOnUiThread(new Runnable()
        {
          public void run()
          {
            MultiscreenHelp.this.mFirstTitle.setText(title);
          }
        });
      }
    }
    
    @JavascriptInterface
    public void showLog(String msg)
    {
      LogManager.d(TAG, "Javascript:log = " + msg);
    }
  }
}
