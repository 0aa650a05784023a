// Stands in for the maker's fork of Volley (com.baseproject.volley): bitmaps by URL or by key, memory + disk cache.
package com.baseproject.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.baseproject.volley.Response;
import com.baseproject.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * get answers at once with the bitmap kept in memory under the key (or null). When there is none and
 * the key is an http(s) URL, the image is read from the disk cache (while younger than its expiry)
 * or fetched, kept in both caches, and given again on the main thread; other keys only have what
 * putByKey stored. The disk cache keeps at most maxFiles files and maxBytes bytes, oldest dropped.
 */
public class ImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;
    private final File diskDir;
    private final long maxBytes;
    private final int maxFiles;
    private final long expireMs;
    private final String userAgent;

    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public class ImageContainer {
        private Bitmap bitmap;
        private final String requestUrl;
        boolean cancelled;

        ImageContainer(Bitmap bitmap, String requestUrl) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }
    }

    /** diskDir null: memory only. */
    public ImageLoader(File diskDir, long maxBytes, int maxFiles, long expireMs, String userAgent) {
        this.diskDir = diskDir;
        this.maxBytes = maxBytes;
        this.maxFiles = maxFiles;
        this.expireMs = expireMs;
        this.userAgent = userAgent;
        memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public ImageContainer get(String key, ImageListener listener) {
        return get(key, listener, 0, 0);
    }

    /** maxWidth / maxHeight above 0 decode a downsampled bitmap, kept under its own memory key. */
    public ImageContainer get(final String key, final ImageListener listener, final int maxWidth, final int maxHeight) {
        final String memoryKey = maxWidth > 0 || maxHeight > 0 ? "#W" + maxWidth + "#H" + maxHeight + key : key;
        Bitmap cached = key == null ? null : memoryCache.get(memoryKey);
        final ImageContainer container = new ImageContainer(cached, key);
        listener.onResponse(container, true);
        if (cached != null) {
            return container;
        }
        if (key == null || !(key.startsWith("http://") || key.startsWith("https://"))) {
            listener.onErrorResponse(new VolleyError("no image kept under " + key));
            return container;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                VolleyError error = null;
                try {
                    bitmap = decode(load(key), maxWidth, maxHeight);
                    if (bitmap == null) {
                        error = new VolleyError("not an image: " + key);
                    } else {
                        memoryCache.put(memoryKey, bitmap);
                    }
                } catch (Exception e) {
                    error = new VolleyError(e);
                }
                final Bitmap result = bitmap;
                final VolleyError failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (container.cancelled) {
                            return;
                        }
                        if (failure != null) {
                            listener.onErrorResponse(failure);
                        } else {
                            container.bitmap = result;
                            listener.onResponse(container, false);
                        }
                    }
                });
            }
        });
        return container;
    }

    public boolean isContainValueInCache(String key) {
        return key != null && memoryCache.get(key) != null;
    }

    /** Keeps a bitmap made by the app (not from a URL) under its own key. */
    public void putByKey(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    private byte[] load(String url) throws Exception {
        File file = diskDir == null ? null : new File(diskDir, md5(url));
        synchronized (this) {
            if (file != null && file.exists()) {
                if (expireMs <= 0 || System.currentTimeMillis() - file.lastModified() <= expireMs) {
                    return readAll(new FileInputStream(file));
                }
                file.delete();
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        byte[] data;
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new Exception("HTTP " + code + " for " + url);
            }
            data = readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
        if (file != null) {
            store(file, data);
        }
        return data;
    }

    private synchronized void store(File file, byte[] data) {
        try {
            diskDir.mkdirs();
            File tmp = new File(diskDir, file.getName() + ".tmp");
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            tmp.renameTo(file);
            File[] files = diskDir.listFiles();
            if (files == null) {
                return;
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            long total = 0;
            for (File f : files) {
                total += f.length();
            }
            for (int i = 0; i < files.length - 1 && (files.length - i > maxFiles || total > maxBytes); i++) {
                total -= files[i].length();
                files[i].delete();
            }
        } catch (Exception e) {
            // A disk cache that can't be written only costs a later fetch.
        }
    }

    private static Bitmap decode(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth > 0 || maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                    || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
