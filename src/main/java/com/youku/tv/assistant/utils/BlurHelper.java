/*
 * Blurs a bitmap's pixels with ImageBlur.blurIntArray, either in place or on a mutable copy,
 * returning the blurred bitmap or null when radius is below 1.
 */
package com.youku.tv.assistant.utils;

import android.graphics.Bitmap;

import com.accumulation.imageblurring.app.jni.ImageBlur;

public class BlurHelper {

    public static Bitmap blurBitmap(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        Bitmap retBitmap;
        // Reuse writes into the caller's bitmap, which must then be mutable for setPixels.
        if (canReuseInBitmap) {
            retBitmap = bitmap;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // 较大的图片先缩小到0.8倍再模糊
            if (w >= 300 && h >= 300) {
                float scale = 0.8f;
                int new_w = (int) (bitmap.getWidth() * scale);
                int new_h = (int) (bitmap.getHeight() * scale);
                byte[] buf = BitmapDecoder.compressToBytes(bitmap);
                Bitmap newBitmap = BitmapDecoder.decodeScaledBitmap(buf, bitmap.getConfig(), new_w, new_h);
                retBitmap = newBitmap.copy(newBitmap.getConfig(), true);
                if (newBitmap != null && !newBitmap.isRecycled()) {
                    newBitmap.recycle();
                }
            } else {
                retBitmap = bitmap.copy(bitmap.getConfig(), true);
            }
        }
        // This check follows the copying, so a copy made above is dropped.
        if (radius < 1) {
            return (null);
        }
        int w = retBitmap.getWidth();
        int h = retBitmap.getHeight();
        int pix[] = new int[w * h];
        retBitmap.getPixels(pix, 0, w, 0, 0, w, h);
        ImageBlur.blurIntArray(pix, w, h, radius);
        retBitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return (retBitmap);
    }
}
