/*
 * Decodes encoded image bytes into Bitmaps, optionally shrunk to fit a target box while keeping
 * the aspect ratio, and encodes a Bitmap back to PNG bytes. decodeScaledBitmap reads bounds first,
 * uses computeTargetSize for the fitted size and calculateInSampleSize for a power-of-two
 * subsample, then scales exactly if the sampled result is still too big.
 */
package com.youku.tv.assistant.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapDecoder {
    /**
     * Largest power of two not above the smaller source/target ratio; e.g. 1000x800 to 300x300
     * gives ratios 3.33 and 2.67, so 2. Ratios under 2 give 1.
     */
    static int calculateInSampleSize(int width, int height, int targetWidth, int targetHeight) {
        float inSampleSize = 1f;
        double minSampleSize = Math.min(width / (double) targetWidth, height / (double) targetHeight);
        while ((inSampleSize) * 2 <= minSampleSize) {
            inSampleSize *= 2;
        }
        return (int) inSampleSize;
    }


    /**
     * Returns the fitted size along the first axis; callers swap the arguments for the other. For
     * source 1000x500 into 400x400, the width call returns 400 and the height call (ratio 2, 2 *
     * 400 > 400) returns 200. A zero target leaves that side unconstrained.
     */
    private static int computeTargetSize(int targetW, int targetH, int width, int height) {
        if (targetW == 0 && targetH == 0) {
            return width;
        } else if (targetW == 0) {
            return (int) ((double) width * ((double) targetH / (double) height));
        } else if (targetH == 0) {
            return targetW;
        }

        double srcRatio = height / (double) width;
        if (srcRatio * targetW > targetH) {
            return (int) (targetH / srcRatio);
        }
        return targetW;
    }

    public static Bitmap decodeBitmap(byte[] data, Bitmap.Config conf) {
        return decodeScaledBitmap(data, conf, 0, 0);
    }

    public static Bitmap decodeScaledBitmap(byte[] data, Bitmap.Config conf, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = conf;
        if (targetWidth != 0 || targetHeight != 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            // Get bounds of image and compute sample size
            final int srcWidth = options.outWidth;
            final int srcHeight = options.outHeight;
            final int scaledWidth = computeTargetSize(targetWidth, targetHeight, srcWidth, srcHeight);
            final int scaledHeight = computeTargetSize(targetHeight, targetWidth, srcHeight, srcWidth);

            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateInSampleSize(srcWidth, srcHeight, scaledWidth, scaledHeight);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // A decode no larger than the target is returned as is; a larger one is scaled exactly
            // and the sampled bitmap recycled.
            if (decodedBitmap != null && (decodedBitmap.getWidth() > scaledWidth || decodedBitmap.getHeight() > scaledHeight)) {
                Bitmap compressedBitmap = Bitmap.createScaledBitmap(decodedBitmap, scaledWidth, scaledHeight, true);
                decodedBitmap.recycle();
                return compressedBitmap;
            }
            return decodedBitmap;
        }else {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }

    }
    public static byte[] compressToBytes(Bitmap bitmap) {
        byte[] output = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect; null is returned if compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            output = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ignore) {
                }
            }
        }
        return output;
    }

}
