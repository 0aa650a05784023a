package com.youku.tv.assistant.ui.activitys;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import com.baseproject.utils.Profile;
import com.baseproject.volley.toolbox.ImageLoader;

/**
 * Base activity that keeps a reference to itself and a shared image loader. It is a BaseActivity
 * that sets its own content, so the fragments that need a BaseActivity host (the play list) can
 * be shown in it.
 */
public class BaseFragmentActivity extends BaseActivity {

	protected final String TAG = getClass().getSimpleName();
	
	protected Activity mActivity ;
	/**
	 * May be null at construction; getImageLoader fetches it again lazily.
	 */
	protected ImageLoader mImageLoader = Profile.getImageLoader();
	
	protected ImageLoader getImageLoader() {
		if(mImageLoader == null){
			mImageLoader = Profile.getImageLoader();
		}
		return mImageLoader;
	}
	
	private void init(){
		mActivity = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void initDate(Bundle savedInstanceState) {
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
