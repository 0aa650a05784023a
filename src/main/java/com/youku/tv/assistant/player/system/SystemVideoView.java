/*
 * Receives the decoded video size from SystemPlayer and computes the size the view should take
 * inside the box set by setLayoutSize. It writes that size into the base class's measured fields,
 * which VideoView's onMeasure and onLayout use to size and centre the surface. It also sets the
 * surface buffer to the video's pixel size. The work reruns on each video size report, each view
 * size change and each setLayoutSize call.
 */
package com.youku.tv.assistant.player.system;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.youku.base.log.LogManager;
import com.youku.tv.assistant.player.BasePlayer;
import com.youku.tv.assistant.player.BasePlayer.OnVideoSizeChangedListener;

/**
 * Video surface that fits the video into the layout size, keeping its aspect ratio.
 */
public final class SystemVideoView extends VideoView implements OnVideoSizeChangedListener{
    private static final String TAG = SystemVideoView.class.getSimpleName();
    private Context mContext;
    /**
     * These stay 0 until the first size report, and updateDisplayParams does nothing while either
     * is 0.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private double mVideoAspectRatio = 0;

    public SystemVideoView(final Context context) {
        super(context);
        init(context);
    }

    public SystemVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SystemVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mVideoWidth = 0;
        mVideoHeight = 0;
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        // Caches the holder in the base class field so updateLogicVideoSize can set the buffer
        // size.
        mSurfaceHolder = getHolder();
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    @Override
    public void onVideoSizeChanged(final BasePlayer player, final int width, final int height) {
        LogManager.d(TAG, "onVideoSizeChanged, width:" + width + ", height:" + height);
        mVideoWidth = width;
        mVideoHeight = height;
        updateDisplayParams();
    }

    @Override
    protected void updateDisplayParams() {
        // Requiring both sides to be positive avoids dividing by a zero height when computing the
        // ratio.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            mVideoAspectRatio = (double)1.0 * mVideoWidth / mVideoHeight;
            updateLogicVideoSize();
        }
    }

    /**
     * Example: a 1920x1080 box (ratio 1.78) and a 640x480 video (1.33) give a width of
     * 1080*640/480 = 1440, so 1440x1080. A 1920x800 video gives 1920x800, and equal ratios keep
     * the whole box. If any box side is 0, the target comes out 0x0, and onMeasure then falls back
     * to SurfaceView's own measuring.
     */
    protected boolean updateLogicVideoSize() {
        LogManager.d(TAG, "updateLogicVideoSize");
        // The box keeps the layout's own orientation, so the target never exceeds the view.
        int targetVideoWidth = mLayoutWidth, targetVideoHeight = mLayoutHeight;
        mVideoAspectRatio = mVideoWidth * (double)1.0 / mVideoHeight;

        LogManager.d(TAG, "targetVideoWidth : " + targetVideoWidth + " , targetVideoHeight : " + targetVideoHeight);

        double layoutViewRatio = targetVideoWidth * (double)1.0 / targetVideoHeight;
        if (mVideoAspectRatio > layoutViewRatio) {
            targetVideoHeight = targetVideoWidth * mVideoHeight / mVideoWidth;
        } else if (mVideoAspectRatio < layoutViewRatio) {
            targetVideoWidth = targetVideoHeight * mVideoWidth / mVideoHeight;
        }

        LogManager.d(TAG, "videoWidth:" + mVideoWidth + ", videoHeight:" + mVideoHeight + ", "
                + "mMeasuredWidth:" + mMeasuredWidth + ", mMeasuredHeight:" + mMeasuredHeight
                + ", targetVideoWidth:" + targetVideoWidth + ", targetVideoHeight:" + targetVideoHeight);

        boolean changed = false;
        // Returns whether the target differs from the stored measured size.
        if (targetVideoWidth != mMeasuredWidth || targetVideoHeight != mMeasuredHeight) {
            mMeasuredWidth = targetVideoWidth;
            mMeasuredHeight = targetVideoHeight;
            changed = true;
            LogManager.d(TAG, "changed, mMeasuredWidth:" + mMeasuredWidth + ", mMeasuredHeight:" + mMeasuredHeight);
        }

        if (mSurfaceHolder != null) {
            // The buffer matches the source pixels, and the view scales it to the measured size.
            mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }
        return changed;
    }
}
