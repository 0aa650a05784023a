// Stands in for the native blur library (com.accumulation.imageblurring): the same blur written in Java.
package com.accumulation.imageblurring.app.jni;

public class ImageBlur {

    /** Blurs ARGB pixels in place: a box blur of the given radius, run across the rows then down the columns. */
    public static void blurIntArray(int[] pix, int w, int h, int radius) {
        if (radius < 1 || w <= 0 || h <= 0) {
            return;
        }
        int[] tmp = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            boxLine(pix, y * w, 1, w, radius, tmp);
        }
        for (int x = 0; x < w; x++) {
            boxLine(pix, x, w, h, radius, tmp);
        }
    }

    /** Averages each of the len pixels at start, start+step, ... over its window, edges clamped. */
    private static void boxLine(int[] pix, int start, int step, int len, int radius, int[] out) {
        int a = 0, r = 0, g = 0, b = 0;
        int window = radius * 2 + 1;
        for (int i = -radius; i <= radius; i++) {
            int p = pix[start + clamp(i, len) * step];
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < len; i++) {
            out[i] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
            int in = pix[start + clamp(i + radius + 1, len) * step];
            int old = pix[start + clamp(i - radius, len) * step];
            a += (in >>> 24) - (old >>> 24);
            r += ((in >> 16) & 0xff) - ((old >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((old >> 8) & 0xff);
            b += (in & 0xff) - (old & 0xff);
        }
        for (int i = 0; i < len; i++) {
            pix[start + i * step] = out[i];
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : i >= len ? len - 1 : i;
    }
}
