package com.youku.tv.assistant.ui.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baseproject.utils.Profile;
import com.baseproject.volley.toolbox.ImageLoader;

/**
 * Base activity that keeps a reference to itself and a shared image loader.
 */
public class BaseFragmentActivity extends FragmentActivity {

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
}
