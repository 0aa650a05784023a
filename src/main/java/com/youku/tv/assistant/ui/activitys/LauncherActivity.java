/*
 * Start screen that waits for the application to finish initializing, then after a short delay
 * opens either the newbie guide or the main screen and closes itself. If AppContext2 is already
 * initialized when initDate runs, it proceeds at once; otherwise it relies on the
 * ACTION_APP_INITIALIZE_COMPLETE broadcast it registers for through the base class. Each launch
 * also fires a startup-config request whose reply is only logged, and findViewById picks a loading
 * logo by comparing a fixed pid against the channel constants.
 */
package com.youku.tv.assistant.ui.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.youku.smart.assistant.R;
import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.common.RemoteApi;
import com.youku.tv.assistant.common.logger.FileLogger;
import com.youku.tv.assistant.setting.AppSetting;
import com.youku.tv.assistant.ui.activitys.newbieGuide.NewbieGuideActivity;
import com.youku.tv.assistant.ui.navigation.NavBarLayout;

public class LauncherActivity extends BaseActivity {
    private ImageView mLoadingImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    public void initTitle(NavBarLayout navBarLayout) {
        navBarLayout.hide();
        super.initTitle(navBarLayout);
    }

    @Override
    protected void initDate(Bundle savedInstanceState) {
    	// When initialization is not yet done, nothing happens here and onReceive triggers the
    	// launch later.
    	if(AppContext2.getInstance().initialized)
    		launchMainActivity();
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcaseFilter(IntentFilter intentfilter) {
    	intentfilter.addAction("ACTION_APP_INITIALIZE_COMPLETE");
    }
    
    
    
    private static final String pid_360shoujizhushou ="YOUR_PID_360";//360手机助手
    private static final String pid_sougoushichang ="YOUR_PID_SOGOU";//搜狗市场
    private static final String pid_anzhuoshichang ="YOUR_PID_ANZHUO";//安卓市场
    private static final String pid_91zhushou ="YOUR_PID_91";//91助手
    private static final String pid_taobaoshoujizhushou ="YOUR_PID_TAOBAO";//淘宝手机助手
    
    /**
     * Created on the thread that constructs the activity, so the runnable is posted to that
     * thread's looper, which is the main thread here.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            AppSetting appSetting = new AppSetting(getApplicationContext(),
                    "setting_app");
            Intent intent = null;
            // The first-start flag is cleared before navigating, so the guide appears only on the
            // first launch; finish removes this screen so back does not return to it.
            if (appSetting.isFirstStartUp()) {
            	appSetting.setFirstStartUp(false);
                intent = new Intent(LauncherActivity.this,
                        NewbieGuideActivity.class);
            } else {
                intent = new Intent(LauncherActivity.this, MainActivity.class);
            }
            startActivity(intent);
            finish();

        }

    };

    private void launchMainActivity() {
    	requestInitData();
        // Removing any pending run before posting keeps navigation to a single run even if launch
        // is requested twice, for example by initDate and by the broadcast; each request restarts
        // the 500 ms delay.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 500);

    }
    
    private void requestInitData() {	
    	RemoteApi remoteApi = new RemoteApi();
    	remoteApi.fetchStartupConfig(new IHttpRequest.IHttpRequestCallBack<String>() {
    		public void onSuccess(
    				HttpRequestManager<String> manager) {
    			FileLogger.debug(TAG, "onSuccess");
    			// A null manager or an empty body ends the callback; otherwise the data is only
    			// logged.
    			if (manager == null || TextUtils.isEmpty(manager.getDataString())) {
    				return;
				}
    			String data = manager.getDataString();
    			FileLogger.debug(TAG, "onSuccess data : " + data);
    			
    		}
    		
    		public void onFailed(String error) {
    			FileLogger.debug(TAG, "onFailed msg " + error);
    		}
    		
    	});
    }

    @Override
    public void onReceive(String action, int code, Bundle extras) {
        if(action.equals("ACTION_APP_INITIALIZE_COMPLETE")){
        	launchMainActivity();
        }
        super.onReceive(action, code, extras);
    }

    @Override
    protected void findViewById() {
    	// The comparisons below run in order, and the first channel constant equal to the fixed
    	// pid chooses the logo and shows the image; if none match, the image is hidden.
    	mLoadingImage = (ImageView) findViewById(R.id.laucher_start_loading_image);
    	// "YOUR_PID_360" is the channel pid this build is made for
    	if ("YOUR_PID_360".equals(pid_360shoujizhushou))
    	{
    		mLoadingImage.setImageResource(R.drawable.loading_logo_360);
    		mLoadingImage.setVisibility(View.VISIBLE);
    	} else if ("YOUR_PID_360".equals(pid_sougoushichang))
    	{
    		mLoadingImage.setImageResource(R.drawable.loading_logo_sogou);
    		mLoadingImage.setVisibility(View.VISIBLE);
    	} else if ("YOUR_PID_360".equals(pid_anzhuoshichang))
    	{
    		mLoadingImage.setImageResource(R.drawable.loading_logo_anzhuo);
    		mLoadingImage.setVisibility(View.VISIBLE);
    	} else if ("YOUR_PID_360".equals(pid_91zhushou))
    	{
    		mLoadingImage.setImageResource(R.drawable.loading_logo_91);
    		mLoadingImage.setVisibility(View.VISIBLE);
    	} else if ("YOUR_PID_360".equals(pid_taobaoshoujizhushou))
    	{
    		mLoadingImage.setImageResource(R.drawable.loading_logo_tao);
    		mLoadingImage.setVisibility(View.VISIBLE);
    	} else {
    		mLoadingImage.setVisibility(View.GONE);
    	}
    	
		
	}

}
