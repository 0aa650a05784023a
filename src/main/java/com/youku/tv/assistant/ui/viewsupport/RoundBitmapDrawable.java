/*
 * Draws a bitmap as a circle. On first draw it scales the bitmap to the drawable's bounds, wraps
 * it in a BitmapShader on the state's paint, and paints a circle whose diameter is the shorter
 * side. Paint, bitmap, tile modes and density live in RoundBitmapState, the ConstantState that
 * drawables made by newDrawable share until mutate gives one its own copy.
 */
package com.youku.tv.assistant.ui.viewsupport;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.baseproject.utils.Logger;

public class RoundBitmapDrawable extends Drawable {

    private Bitmap bitmap;
    private Bitmap scaledBitmap;
    private int intrinsicWidth;
    private int intrinsicHeight;
    private int targetDensity;
    private final Rect dstRect = new Rect();
    private boolean mutated;
    private boolean boundsChanged;

    /**
     * Scale from bitmap pixels to bounds, built on first draw and then kept; this and scaledBitmap
     * are not rebuilt when the bounds change later.
     */
    private Matrix bitmapMatrix;
    private RoundBitmapState state;

    @Deprecated
    public RoundBitmapDrawable() {
        state = new RoundBitmapState((Bitmap) null);
    }

    public RoundBitmapDrawable(Resources res, Bitmap bitmap) {
        this(new RoundBitmapState(bitmap), res);
        // Stores the density resolved from the resources in the shared state, so copies made
        // through newDrawable() without resources keep the same density.
        state.targetDensity = targetDensity;
    }

    private RoundBitmapDrawable(RoundBitmapState state, Resources res) {
        this.state = state;
        // Density comes from the given resources if any, else from the state, else the platform
        // default of 160 dpi.
        if (res != null) {
            targetDensity = res.getDisplayMetrics().densityDpi;
        } else {
            targetDensity = state != null ? state.targetDensity : DisplayMetrics.DENSITY_DEFAULT;
        }
        setBitmap(state.bitmap);
    }

    /**
     * getScaledWidth converts the bitmap's size from its own density to the target one: a
     * 100-pixel-wide bitmap at 160 dpi shown at 320 dpi gives 200.
     */
    private void updateIntrinsicSize() {
        intrinsicWidth = bitmap.getScaledWidth(targetDensity);
        intrinsicHeight = bitmap.getScaledHeight(targetDensity);
    }

    private void setBitmap(Bitmap b) {
        bitmap = b;
        if (bitmap != null) {
            updateIntrinsicSize();
        } else {
            intrinsicHeight = intrinsicWidth = -1;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Right and bottom edges serve as width and height: bounds ending at 200,120 over a
        // 400x240 bitmap give scales 0.5 and 0.5, so the copy below is 200x120.
        if (bitmapMatrix == null) {
            float wScale = getBounds().right * 1.0f / bitmap.getWidth();
            float hScale = getBounds().bottom * 1.0f / bitmap.getHeight();
            bitmapMatrix = new Matrix();
            bitmapMatrix.setScale(wScale, hScale);
        }
        if (this.scaledBitmap == null) {
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmapMatrix, false);
        }
        Logger.e("bound 1 x : " + getIntrinsicWidth() + " y : " + getIntrinsicHeight());
        Logger.e("bound 2 x : " + intrinsicWidth + " y : " + intrinsicHeight);
        // From here the intrinsic size reports the bounds size rather than the bitmap's
        // density-scaled size.
        intrinsicWidth = getBounds().right;
        intrinsicHeight = getBounds().bottom;
        if (scaledBitmap != null) {
            // Half the shorter side, so the circle fits: for 200x120 the radius is 60, centred at
            // 100,60.
            int radius = intrinsicWidth > intrinsicHeight ? intrinsicHeight / 2 : intrinsicWidth / 2;
            canvas.save();
            Shader.TileMode tileModeX = state.tileModeX;
            Shader.TileMode tileModeY = state.tileModeY;
            tileModeX = tileModeX != null ? tileModeX : Shader.TileMode.CLAMP;
            tileModeY = tileModeY != null ? tileModeY : Shader.TileMode.CLAMP;

            Shader shader = new BitmapShader(scaledBitmap, tileModeX, tileModeY);
            RoundBitmapState state = this.state;
            // The shader goes on the state's paint, so drawables still sharing this state also get
            // it.
            state.paint.setShader(shader);
            state.paint.setAntiAlias(true);


            final Rect bounds = dstRect;
            copyBounds(bounds);

            if (boundsChanged) {
                dstRect.set(getBounds());

                boundsChanged = false;
            }

            canvas.drawCircle(intrinsicWidth / 2, intrinsicHeight / 2, radius, state.paint);
        }
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | state.changingConfigs;
    }

    @Override
    public final ConstantState getConstantState() {
        // Records the drawable's own changing configurations into the state before handing it out
        // for newDrawable().
        state.changingConfigs = super.getChangingConfigurations();
        return state;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        // Opaque only when gravity is FILL, a bitmap is set without an alpha channel and the paint
        // is fully opaque; any other case reports translucent.
        return state.gravity != Gravity.FILL || bitmap == null || bitmap.hasAlpha()
                || state.paint.getAlpha() < 255 ? PixelFormat.TRANSLUCENT
                : PixelFormat.OPAQUE;
    }

    @Override
    public Drawable mutate() {
        // Copies the state once, giving this drawable its own Paint so alpha, filter and shader
        // changes stop reaching drawables made from the same ConstantState.
        if (!mutated && super.mutate() == this) {
            state = new RoundBitmapState(state);
            mutated = true;
        }
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        boundsChanged = true;
    }

    @Override
    public void setAlpha(int alpha) {
        state.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        state.paint.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        state.paint.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        state.paint.setFilterBitmap(filter);
    }

    static final class RoundBitmapState extends ConstantState {
        Bitmap bitmap;
        Paint paint;
        int gravity = Gravity.FILL;
        Shader.TileMode tileModeX;
        Shader.TileMode tileModeY;
        int targetDensity = DisplayMetrics.DENSITY_DEFAULT;
        int changingConfigs;

        /**
         * Copy constructor used by mutate(): the bitmap is shared, but the paint is a new Paint
         * built from the original's settings.
         */
        RoundBitmapState(RoundBitmapState orig) {
            this(orig.bitmap);
            changingConfigs = orig.changingConfigs;
            gravity = orig.gravity;
            tileModeX = orig.tileModeX;
            tileModeY = orig.tileModeY;
            targetDensity = orig.targetDensity;
            paint = new Paint(orig.paint);
            paint.setAntiAlias(true);
        }

        RoundBitmapState(Bitmap bitmap) {
            this.paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            this.bitmap = bitmap;
            this.paint.setAntiAlias(true);
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigs;
        }

        @Override
        public Drawable newDrawable() {
            return new RoundBitmapDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new RoundBitmapDrawable(this, res);
        }
    }
}
