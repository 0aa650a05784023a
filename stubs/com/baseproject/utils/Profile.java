// Stands in for the maker's base library (com.baseproject.utils): app-wide settings and the shared image loader.
package com.baseproject.utils;

import android.content.Context;

import com.baseproject.volley.toolbox.ImageLoader;

import java.io.File;

public class Profile {
    private static ImageLoader imageLoader;

    /** Set before initProfile. No string cache is kept: HTTP answers are always fetched. */
    public static class CacheConfig {
        static boolean externalCache;
        static int imageCacheFileNum = 100;
        static long imageExpire = 7L * 24 * 60 * 60 * 1000;

        public static void setExternalCache(boolean external) {
            externalCache = external;
        }

        public static void setImageCacheFileNum(int num) {
            imageCacheFileNum = num;
        }

        public static void setStringCacheFileNum(int num) {
            // no string cache is kept
        }

        /** In ms. */
        public static void setImageExpire(int expire) {
            imageExpire = expire;
        }
    }

    /** The image disk cache is imgCacheName under the external cache dir (when asked and present) or the app's cache dir. */
    public static synchronized void initProfile(String appName, String userAgent, Context context, String strCacheName,
            String imgCacheName, int strCacheSize, int imgCacheSize) {
        File root = CacheConfig.externalCache ? context.getExternalCacheDir() : null;
        if (root == null) {
            root = context.getCacheDir();
        }
        imageLoader = new ImageLoader(new File(root, imgCacheName), imgCacheSize, CacheConfig.imageCacheFileNum,
                CacheConfig.imageExpire, userAgent);
    }

    /** Before initProfile: a loader with a memory cache only. */
    public static synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(null, 0, 0, 0, null);
        }
        return imageLoader;
    }
}
