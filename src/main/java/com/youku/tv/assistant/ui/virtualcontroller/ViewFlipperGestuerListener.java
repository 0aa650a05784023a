/*
 * Turns horizontal flings on a ViewFlipper into page changes and keeps a row of indicator images
 * in step with the shown page. GestureDetector calls onDown and onFling; a qualifying fling calls
 * swipeLeft or swipeRight, which set the slide animations and move the flipper, and then
 * switchIndicatorImage highlights the new index. Both views are held until detachedFromWindow
 * clears them, after which both callbacks return false.
 */
package com.youku.tv.assistant.ui.virtualcontroller;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.youku.smart.assistant.R;

public final class ViewFlipperGestuerListener extends GestureDetector.SimpleOnGestureListener {
	private Animation slideInLeftAnimation;
	private Animation slideInRightAnimation;
	private Animation slideOutLeftAnimation;
	private Animation slideOutRightAnimation;
	private ViewFlipper viewFlipper;
	private LinearLayout layoutIndicator;// 当前幻灯片所对应的底标按钮

	public ViewFlipperGestuerListener(ViewFlipper viewFlipper, LinearLayout layout) {
		this.viewFlipper = viewFlipper;
		this.layoutIndicator = layout;
	}

	/**
	 * Loads fresh animations on every call and overrides their duration to 150 ms before showNext,
	 * so the new page enters from the right while the old one leaves to the left; swipeRight
	 * mirrors this with showPrevious.
	 */
	private void swipeLeft(ViewFlipper viewFlipper) {
		slideInRightAnimation = AnimationUtils.loadAnimation(viewFlipper.getContext(),
				R.anim.viewflipper_slide_in_right);
		slideOutLeftAnimation = AnimationUtils.loadAnimation(viewFlipper.getContext(),
				R.anim.viewflipper_slide_out_left);
		slideInRightAnimation.setDuration(150);
		slideOutLeftAnimation.setDuration(150);
		viewFlipper.setInAnimation(slideInRightAnimation);
		viewFlipper.setOutAnimation(slideOutLeftAnimation);
		viewFlipper.showNext();
	}

	private void swipeRight(ViewFlipper viewFlipper) {
		slideInLeftAnimation = AnimationUtils.loadAnimation(viewFlipper.getContext(),
				R.anim.viewflipper_slide_in_left);
		slideOutRightAnimation = AnimationUtils.loadAnimation(viewFlipper.getContext(),
				R.anim.viewflipper_slide_out_right);
		slideInLeftAnimation.setDuration(150);
		slideOutRightAnimation.setDuration(150);
		viewFlipper.setInAnimation(slideInLeftAnimation);
		viewFlipper.setOutAnimation(slideOutRightAnimation);
		viewFlipper.showPrevious();
	}

	/**
	 * Every child of layoutIndicator must be an ImageView or the cast throws; the child at
	 * indicatorIndex gets the first drawable and all others the second, so an out-of-range index
	 * highlights none.
	 */
	private void switchIndicatorImage(int indicatorIndex) {
		for (int i = 0, size = layoutIndicator.getChildCount(); i < size; i++) {
			if (i == indicatorIndex) {
				((ImageView) layoutIndicator.getChildAt(i)).setImageResource(R.drawable.icon_virtual_controlller_da);
			} else {
				((ImageView) layoutIndicator.getChildAt(i)).setImageResource(R.drawable.icon_virtual_controller_xiao);
			}
		}
	}

	public void detachedFromWindow() {
		viewFlipper = null;
		layoutIndicator = null;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Claims the touch only while both views are attached.
		return viewFlipper != null && layoutIndicator != null;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (viewFlipper != null && layoutIndicator != null) {
			int index = viewFlipper.getDisplayedChild();
			int count = viewFlipper.getChildCount();
			float y1 = e1.getY();
			float y2 = e2.getY();
			float x1 = e1.getX();
			float x2 = e2.getX();
			// Slope of the fling; |kX| <= 0.5 accepts only gestures within about 26.6 degrees of
			// horizontal, e.g. dx = -100, dy = 40 gives -0.4 and passes. When x2 == x1 the slope
			// is infinite or NaN, the test fails, and false is returned.
			float kX = (y2 - y1) / (x2 - x1);
			if (Math.abs(kX) <= 0.5f) {
				// The finger moved left by more than 50 pixels; on the last page the fling is
				// refused with false.
				if (x1 - x2 > 50) {// left
					if (index != count - 1) {
						swipeLeft(viewFlipper);
						// Reads the index after showNext, so the highlighted indicator is the
						// newly shown page.
						switchIndicatorImage(viewFlipper.getDisplayedChild());
					} else {
						return false;
					}
				} else if (x2 - x1 > 50) {// right
					if (index > 0) {
						swipeRight(viewFlipper);
						switchIndicatorImage(viewFlipper.getDisplayedChild());
					} else {
						return false;
					}
				}
				// A horizontal fling of 50 pixels or less also returns true, without changing
				// page.
				return true;
			}
		}

		return false;
	}

}
