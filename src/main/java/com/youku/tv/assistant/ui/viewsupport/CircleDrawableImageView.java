/*
 * Shows images as RoundBitmapDrawable and, for any other drawable, loads the signed-in user's
 * large avatar through the shared Volley ImageLoader instead. setImageBitmap wraps bitmaps;
 * setImageDrawable shows round drawables stretched with FIT_XY or starts the avatar request. The
 * response is wrapped and passed back into setImageDrawable, so it ends in the round branch. A
 * registered listener receives each non-null avatar bitmap before it is shown.
 */
package com.youku.tv.assistant.ui.viewsupport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baseproject.utils.Profile;
import com.baseproject.volley.VolleyError;
import com.baseproject.volley.toolbox.ImageLoader;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.tv.assistant.application.AppContext2;

public class CircleDrawableImageView extends NetworkImageView{

		private OnCircleDrawableChangedListener listener = null;

		public CircleDrawableImageView(Context context) {
			super(context);
		}

		public CircleDrawableImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setCircleDrawableChangedListener(OnCircleDrawableChangedListener listener) {
			this.listener = listener;
		}

		@Override
		public void setImageBitmap(Bitmap bm) {
			// No bitmap yet clears the image, as a round drawable cannot be built from null.
			if (bm == null) {
				super.setImageDrawable(null);
				return;
			}
			RoundBitmapDrawable drawable = new RoundBitmapDrawable(getResources(), bm);
			setImageDrawable(drawable);
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			if(drawable instanceof RoundBitmapDrawable) {
				setScaleType(ImageView.ScaleType.FIT_XY);
				super.setImageDrawable(drawable);
			} else {
				// any other drawable is replaced by the user's round avatar
				Profile.getImageLoader().get(AppContext2.getInstance().userInfo.avatar_large, new ImageLoader.ImageListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						Bitmap bmp = response.getBitmap();
						// Volley can call back with a null bitmap while the request is still
						// pending; a later callback carries the image.
						if(bmp == null) {
							return;
						}
						if(listener != null) {
							listener.onBitmapLoaded(bmp);
						}
						RoundBitmapDrawable drawable = new RoundBitmapDrawable(getResources(), bmp);
						CircleDrawableImageView.this.setImageDrawable(drawable);
					}

				});
			}
		}

		public interface OnCircleDrawableChangedListener {
			void onBitmapLoaded(Bitmap bm);
		}

}
