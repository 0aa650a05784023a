/*
 * Recolors a drawable resource by replacing one exact RGB value with another and caches the
 * result. getTintedBitmap decodes the resource through a temporary BitmapTinter, rewrites its
 * pixels into a new ARGB_8888 bitmap, recycles the decoded source, and stores the result in the
 * shared LruCache.
 */
package com.youku.tv.assistant.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

public class BitmapTinter {

	public static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(2 * 1024 * 1024);

	/**
	 * @param fromColorWithoutAlpha
	 *            需要替换的原始颜色（不含alpha）
	 * @param toColor
	 *            替换后的颜色
	 * @param alphaFilter
	 *            与像素相与得到保留的alpha
	 */
	public static Bitmap getTintedBitmap(Context mContext, int resID, int fromColorWithoutAlpha, int toColor, int alphaFilter) {
		// The key holds only resID and toColor, so a later call with the same pair returns the
		// cached bitmap whatever fromColorWithoutAlpha and alphaFilter are.
		Bitmap newBitmap = bitmapCache.get(resID + "_" + toColor);
		if (newBitmap == null) {
			int old_red = (fromColorWithoutAlpha & 0x00ff0000) >> 16;
			int old_green = (fromColorWithoutAlpha & 0x0000ff00) >> 8;
			int old_blue = (fromColorWithoutAlpha & 0x000000ff);

			int red = (toColor & 0x00ff0000) >> 16;
			int green = (toColor & 0x0000ff00) >> 8;
			int blue = (toColor & 0x000000ff);
			try {
				BitmapTinter tinter = new BitmapTinter(mContext, resID);
				int picw = tinter.getWidth();
				int pich = tinter.getHeight();
				int[] pix = new int[picw * pich];
				int[] pix2 = new int[picw * pich];
				tinter.getPixels(pix, 0, picw);
				for (int y = 0; y < tinter.getHeight(); y++) {
					for (int x = 0; x < tinter.getWidth(); x++) {
						int index = y * tinter.getWidth() + x;
						int pixel = pix[index];
						// Zero pixels are copied as is. Others keep pixel & alphaFilter and swap
						// RGB on an exact match: pixel 0x80112233, from 0x112233, to 0xFFAABBCC,
						// filter 0xFF000000 gives 0x80AABBCC; toColor's alpha is never used.
						if (pixel != 0) {
							int new_alpha = pixel & alphaFilter;// 获取原始alpha

							int pixel_red = (pixel & 0x00ff0000) >> 16;
							int pixel_green = (pixel & 0x0000ff00) >> 8;
							int pixel_blue = (pixel & 0x000000ff);

							if ((pixel_red == old_red) && (pixel_green == old_green) && (pixel_blue == old_blue)) {
								pixel_red = red;
								pixel_green = green;
								pixel_blue = blue;
							}

							pix2[index] = pixel_blue | (pixel_green << 8) | (pixel_red << 16) | new_alpha;
						} else {
							pix2[index] = pixel;
						}
					}
				}
				newBitmap = tinter.createBitmap(pix2, tinter.getWidth(), tinter.getHeight());
				recycle(tinter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//这里缓存的是处理好的结果图片，在后面直接setImageBitmap即可，避免反复处理。
			if (newBitmap != null) {
				bitmapCache.put(resID + "_" + toColor, newBitmap);
			}
		}
		return newBitmap;

	}

	/**
	 * Recycles the decoded source and clears the field once it is recycled; any exception, such as
	 * from a null tinter, is printed.
	 */
	public static void recycle(BitmapTinter tinter) {
		try {
			if (tinter.bitmap != null) {
				if (!tinter.bitmap.isRecycled()) {
					tinter.bitmap.recycle();
					if (tinter.bitmap.isRecycled()) {
						tinter.bitmap = null;
					}
				} else {
					tinter.bitmap = null;
				}
			} else {
				tinter.bitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap bitmap;

	public BitmapTinter(Context mContext, int resID) {
		Resources mResources = mContext.getResources();
		bitmap = BitmapFactory.decodeResource(mResources, resID);

	}

	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	public int[] getPixels(int[] pix, int val, int picw) {
		// Copies all pixels row by row with stride equal to width, so pix must hold width * height
		// ints.
		bitmap.getPixels(pix, 0, this.getWidth(), 0, 0, this.getWidth(), this.getHeight());
		return pix;
	}

	/**
	 * 根据像素重建图片
	 */
	public Bitmap createBitmap(int[] pixels, int width, int height) {
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

}
