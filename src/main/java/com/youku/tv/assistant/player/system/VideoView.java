/*
 * Base SurfaceView that holds a target size computed by a subclass in updateDisplayParams and a
 * layout box set through setLayoutSize. onMeasure reports the target size, and onLayout centres it
 * in the box. updateDisplayParams runs on every size change and every setLayoutSize call.
 */
package com.youku.tv.assistant.player.system;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class VideoView extends SurfaceView {
    /**
     * A value of 0 means no target yet, so onMeasure defers to SurfaceView.
     */
    protected int mMeasuredWidth = 0;
    protected int mMeasuredHeight = 0;
    protected int mLayoutWidth = 0;
    protected int mLayoutHeight = 0;
    protected SurfaceHolder mSurfaceHolder;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centring happens only when the layout changed, both sizes are set and the target fits
        // the box; in any other case the normal layout runs.
        if (!changed || (mLayoutWidth <= 0 || mLayoutHeight <= 0) ||
                (mMeasuredWidth <= 0 || mMeasuredHeight <= 0) ||
                mLayoutWidth < mMeasuredWidth || mLayoutHeight < mMeasuredHeight) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // Example: a 1920x1080 box with a 1440x1080 target gives offsets 240 and 0, so layout(240,
        // 0, 1680, 1080). The box is taken to start at the parent's origin.
        final int wid = (mLayoutWidth - mMeasuredWidth) / 2;
        final int hei = (mLayoutHeight - mMeasuredHeight) / 2;
        layout(wid, hei, mLayoutWidth - wid, mLayoutHeight - hei);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMeasuredWidth > 0 && mMeasuredHeight > 0) {
            setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDisplayParams();
    }

    protected final void setLayoutSize(final int layoutWidth, final int layoutHeight) {
        mLayoutWidth = layoutWidth;
        mLayoutHeight = layoutHeight;
        updateDisplayParams();
    }

    protected abstract void updateDisplayParams();
}
