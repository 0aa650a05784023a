/*
 * Clips the normal ImageView drawing to a centred circle on every draw, and can lay a dark overlay
 * inside that circle.
 */
package com.youku.tv.assistant.ui.viewsupport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle (the largest that fits, centred), its image center-cropped.
 * setImageViewDark(true) lays a translucent black over the circle.
 */
public class CircleImageView extends ImageView {

	/**
	 * Black at alpha 0x99, which is 153 of 255, or about 60% opaque.
	 */
	private static final int DARK_COLOR = 0x99000000;

	private final Path mCircle = new Path();
	private boolean mDark;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setImageViewDark(boolean dark) {
		if (mDark != dark) {
			mDark = dark;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is rebuilt on each draw from the current size: a 200 x 120 view gets radius
		// 60, centred at (100, 60), and its sides are cut off.
		float radius = Math.min(getWidth(), getHeight()) / 2.0F;
		mCircle.reset();
		mCircle.addCircle(getWidth() / 2.0F, getHeight() / 2.0F, radius, Path.Direction.CW);
		// save and restore keep the clip from reaching anything drawn after this view. The overlay
		// is drawn before restore, so it stays inside the circle.
		canvas.save();
		canvas.clipPath(mCircle);
		super.onDraw(canvas);
		if (mDark) {
			canvas.drawColor(DARK_COLOR);
		}
		canvas.restore();
	}
}
