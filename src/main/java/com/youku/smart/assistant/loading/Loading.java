/*
 * An ImageView that plays the frame animation set as its background and always measures as a fixed
 * square. The two-argument constructor reads a size keyword from the layout, picks the side in
 * pixels and starts the animation. Later visibility changes stop or restart it. Start and stop are
 * posted to the view's queue, so they run later on the UI thread.
 */
package com.youku.smart.assistant.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.youku.smart.assistant.AttrIds;
import com.youku.smart.assistant.R;

public class Loading extends ImageView{

	private static final String TAG = "tag";
	private static final String NAME_SPACE = "http://schemas.android.com/apk/res/android";
	/**
	 * Default side of 48dp; at density 2.0 this is (int)(96 + 0.5) = 96 px.
	 */
	private int mLoadingSize = DensityUtil.dpToPx(48);
	private int mLoadingMode;
	
	private static final int LOADING_H = 1;
	private static final int LOADING_L = -1;
	
	
	public Loading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public Loading(Context context, AttributeSet attrs) {
		super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.attrsE);
        final String defaultLoading = a.getString(0);
        if ( defaultLoading == null ) {
        	setBackgroundResource(R.anim.pull_refresh_animation);
        	startAnimation();
        	a.recycle();
        }else{
        	// Only the exact strings "large" (76dp) and "small" (16dp) change the size; any other
        	// value keeps 48dp.
        	if ( defaultLoading.equals("large") ) {
        		mLoadingSize = DensityUtil.dpToPx(76);
        	}else if( defaultLoading.equals("small") ){
        		mLoadingSize = DensityUtil.dpToPx(16);
        	}
        	setBackgroundResource(R.anim.pull_refresh_animation);
        	startAnimation();
        	a.recycle();
        }
    }
	public Loading(Context context) {
		super(context);
		setBackgroundResource(R.anim.pull_refresh_animation);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both measure specs are ignored, so the parent's size constraints never change the
		// square.
		setMeasuredDimension(mLoadingSize, mLoadingSize);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if ( visibility == View.GONE || visibility == View.INVISIBLE ) {
			stopAnimation();
		} else {
			startAnimation();
		}
	}
	
	public void startAnimation(){
		post(new Runnable() {
			@Override
			public void run() {
				// The background must be an AnimationDrawable, or this cast throws
				// ClassCastException when the posted task runs.
				AnimationDrawable drawable = (AnimationDrawable) getBackground();
				drawable.start();
			}
		});
	}

	public void stopAnimation(){
		post(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable drawable = (AnimationDrawable) getBackground();
				drawable.stop();
			}
		});
	}
	
}
