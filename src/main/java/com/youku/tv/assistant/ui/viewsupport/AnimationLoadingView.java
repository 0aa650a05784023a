/*
 * Builds a loading indicator: a vertical, horizontally centred stack with a 35dp square image
 * above a gray "loading" caption that has a 15dp top margin. Every constructor calls init, which
 * creates and adds both children, so the other methods can use them directly. startAnimation puts
 * a frame animation into the image and starts it. stoptAnimation stops that animation and leaves a
 * single static frame in its place.
 */
package com.youku.tv.assistant.ui.viewsupport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.smart.assistant.R;
import com.youku.tv.assistant.utils.DimenUtils;

/**
 * 加载动画, "正在加载中..."
 */
@SuppressLint("NewApi")
public class AnimationLoadingView extends LinearLayout {

	private ImageView mAnimationImage;
	private TextView tipsView;

	private AnimationDrawable mAd;

	public AnimationLoadingView(Context context) {
		super(context);
		init();
	}

	public AnimationLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimationLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);  
		setGravity(Gravity.CENTER_HORIZONTAL);

		Context context = this.getContext();
		LayoutParams PARAMS_FP_M = new LayoutParams(
				DimenUtils.dpToPx(context, 35.f), DimenUtils.dpToPx(context, 35.f));
		LayoutParams PARAMS_WRAP_CONTENT = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		PARAMS_WRAP_CONTENT.setMargins(0, DimenUtils.dpToPx(context, 15.f), 0, 0);

		mAnimationImage = new ImageView(context);
		tipsView = new TextView(context);
		// The size is passed in pixels because spToPx has already converted the 14sp value; the
		// one-argument setTextSize treats its value as sp and would scale it a second time.
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.spToPx(context, 14.f));
		tipsView.setTextColor(context.getResources().getColor(R.color.device_manager_gray_text));
		tipsView.setText(R.string.common_listview_header_loading);

		addView(mAnimationImage, PARAMS_FP_M);
		addView(tipsView, PARAMS_WRAP_CONTENT);
	}

	/**
	 * 得到提示文本控件
	 */
	public TextView getLoadingTextView() {
		return tipsView;
	}

	/**
	 * Only VISIBLE, INVISIBLE and GONE are applied; any other int leaves the caption unchanged.
	 */
	public void setLoadingTextVisiblity(int visibility) {
		if (tipsView != null) {
			switch (visibility) {
			case View.VISIBLE:
			case View.INVISIBLE:
			case View.GONE:
				tipsView.setVisibility(visibility);
				break;
			}
		}
	}

	public void startAnimation() {
		// The animation resource is set again on every call, so mAd always refers to the drawable
		// currently shown. A running animation is stopped first because AnimationDrawable.start
		// has no effect while it runs.
		mAnimationImage.setBackgroundResource(R.anim.pull_refresh_animation);
		mAd = (AnimationDrawable) mAnimationImage.getBackground();
		if (mAd.isRunning()) {
			mAd.stop();
		}
		mAd.start();
	}

	public void stoptAnimation() {
		// mAd is still null if startAnimation was never called; the static frame is set in either
		// case.
		if ( null != mAd && mAd.isRunning() ) {
			mAd.stop();
		}
		mAnimationImage.setBackgroundResource(R.drawable.list_pull_refresh_10);
	}
}
