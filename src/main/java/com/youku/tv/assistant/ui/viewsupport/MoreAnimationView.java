/*
 * Vertical layout with one centred ImageView inside a RelativeLayout row, showing either a looping
 * frame animation or a still image. init builds the hierarchy in each constructor. showMore and
 * hideMore toggle the row, while startAnimation and stopAnimation swap the image's background
 * between the animation resource and the still drawable.
 */
package com.youku.tv.assistant.ui.viewsupport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.youku.smart.assistant.R;

@SuppressLint("NewApi")
public class MoreAnimationView extends LinearLayout {

	private ImageView mImage;

	private AnimationDrawable mAd;

	public MoreAnimationView(Context context) {
		super(context);
		init();
	}

	public MoreAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MoreAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		Context context = getContext();
		Resources res = context.getResources();
		this.setOrientation(LinearLayout.VERTICAL);
		this.setPadding(0, 0, 0, res.getDimensionPixelSize(R.dimen.play_contorl_layout_height));
		LayoutParams parentLL = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				res.getDimensionPixelSize(R.dimen.move_layout_height));
		RelativeLayout more_layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
				res.getDimensionPixelSize(R.dimen.move_image_width),
				res.getDimensionPixelSize(R.dimen.move_image_height));
		// -1 is RelativeLayout.TRUE, which turns the centring rule on.
		ll.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
		mImage = new ImageView(context);
		mImage.setBackgroundResource(R.drawable.more_1);
		more_layout.addView(mImage, ll);
		this.addView(more_layout, parentLL);
	}
	
	public void hideMore(){
		// The parent is the RelativeLayout built in init, so the whole row goes; GONE also drops
		// its height from layout.
		View v = (View) mImage.getParent();
		if(v.getVisibility()==View.VISIBLE){
			v.setVisibility(View.GONE);
		}
	}
	
	public void showMore(){
		View v = (View) mImage.getParent();
		if(v.getVisibility()!=View.VISIBLE){
			v.setVisibility(View.VISIBLE);
		}
	}
	
	public void startAnimation(){
		mImage.setBackgroundResource(R.anim.more_animation);
		if(mAd!=null){
			mAd.stop();
		}
		// getBackground returns the drawable inflated from the animation resource just set; the
		// cast requires that resource to be an animation list.
		mAd = (AnimationDrawable) mImage.getBackground();
		mAd.setOneShot(false);
		mAd.start();
	}
	
	public void stopAnimation(){
		if(mAd!=null){
			mAd.stop();
		}
		// mAd is kept after stopping, so a later startAnimation stops it again before replacing
		// it.
		mImage.setBackgroundResource(R.drawable.more_1);
	}
}
