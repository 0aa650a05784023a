package com.youku.tv.assistant.ui.viewsupport.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.youku.tv.assistant.utils.DimenUtils;

/**
 * A layout whose second child is a panel sliding up over the first. Collapsed, only the panel's
 * top PANEL_HEIGHT dp shows at the bottom; expanded, it covers the whole layout. expandPanel and
 * collapsePanel slide it, reporting each step and the end to the PanelSlideListener.
 */
public class SlidingUpPanelLayout extends FrameLayout {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	private static final int PANEL_HEIGHT = 68;

	private PanelSlideListener mPanelSlideListener;
	private ValueAnimator mAnimator;
	private boolean mExpanded;
	/** 0 = collapsed, 1 = expanded. */
	private float mSlideOffset;
	private int mPanelHeight;

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPanelHeight = DimenUtils.dpToPx(context, PANEL_HEIGHT);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mPanelSlideListener = listener;
	}

	public boolean isPanelExpanded() {
		return mExpanded;
	}

	public void expandPanel() {
		slideTo(true);
	}

	public void collapsePanel() {
		slideTo(false);
	}

	/**
	 * The state changes at once, so a second call while sliding does nothing; the listener
	 * hears of it when the slide ends.
	 */
	private void slideTo(final boolean expand) {
		if (mExpanded == expand) {
			return;
		}
		mExpanded = expand;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mSlideOffset, expand ? 1.0F : 0.0F);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setSlideOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (canceled || mPanelSlideListener == null) {
					return;
				}
				if (expand) {
					mPanelSlideListener.onPanelExpanded(getPanel());
				} else {
					mPanelSlideListener.onPanelCollapsed(getPanel());
				}
			}
		});
		mAnimator.start();
	}

	private void setSlideOffset(float offset) {
		mSlideOffset = offset;
		placePanel();
		if (mPanelSlideListener != null) {
			mPanelSlideListener.onPanelSlide(getPanel(), offset);
		}
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : this;
	}

	private void placePanel() {
		if (getChildCount() > 1) {
			float collapsedTop = Math.max(0, getHeight() - mPanelHeight);
			getChildAt(1).setTranslationY((1.0F - mSlideOffset) * collapsedTop);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placePanel();
	}
}
