/*
 * Plays a Movie by redrawing itself over and over: onDraw picks the frame from the time since the
 * first draw, modulo the movie's duration, scales it to the view's size and calls invalidate to
 * schedule the next frame. setMovie, setPause and setGravity change the state onDraw reads;
 * setMovie and setPause also invalidate so the change shows at once.
 */
package com.youku.tv.assistant.ui.viewsupport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.youku.tv.assistant.utils.VersionUtils;

public class GifImageView extends View {

    private Movie mMovie;
    private boolean pause = false;
    /**
     * Uptime in ms of the first draw; 0 means not yet recorded, so the next onDraw stores the
     * current time.
     */
    private long mMovieStart;

    private Matrix mMatrix;
    private int gravity = Gravity.NO_GRAVITY;

    public GifImageView(Context context) {
        super(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        if (mMovie != null) {
            // While paused nothing is drawn and invalidate is skipped, so the frame loop stops
            // until setPause(false) invalidates again.
            if (pause) {
                return;
            }
            int duration = mMovie.duration();
            // A zero duration would make the modulo below throw, so 150 ms is used instead.
            if (duration == 0) {
                duration = 150;
            }
            // Example: duration 1000 and 2350 ms since start give frame time 350, so the movie
            // loops.
            int relTime = (int) ((now - mMovieStart) % duration);
            mMovie.setTime(relTime);
            int left = 0, top = 0;
            // Only CENTER offsets the frame; every other gravity draws it at the top-left.
            switch (gravity) {
                case Gravity.NO_GRAVITY:
                    break;

                case Gravity.CENTER:
                    left = (getWidth() - mMovie.width()) / 2;
                    top = (getHeight() - mMovie.height()) / 2;
                    break;

                default:
                    break;
            }

            // The scale is computed once, on the first draw with a movie, from the view's size at
            // that moment.
            if (mMatrix == null) {
                float scaleW = (1.0f * getWidth()) / mMovie.width();
                float scaleH = (1.0f * getHeight()) / mMovie.height();
                mMatrix = new Matrix();
                mMatrix.setScale(scaleW, scaleH);
            }

            canvas.setMatrix(mMatrix);
            mMovie.draw(canvas, left, top);
            invalidate();
        }

    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @SuppressLint("NewApi")
    public void setMovie(Movie movie) {
        this.mMovie = movie;
        if (VersionUtils.isHoneycombOrLater()) {
            if (null == movie) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        invalidate();
    }

    public void setPause(boolean value) {
        this.pause = value;
        invalidate();
    }

}
