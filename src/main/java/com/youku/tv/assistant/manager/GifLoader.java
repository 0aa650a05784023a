/*
 * Decodes raw GIF resources into Movie objects and shows them on GifImageView instances, caching
 * decoded movies in a static LRU cache keyed by resource id. A cache hit is applied to the view at
 * once on the calling thread; a miss clears the view's movie and decodes on a new thread. The
 * decoded movie is posted to the main looper only if the view's tag still equals the tag passed
 * in, so a view reused for another item in the meantime keeps its current content.
 */
package com.youku.tv.assistant.manager;

import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.youku.tv.assistant.application.AppContext2;
import com.youku.tv.assistant.ui.viewsupport.GifImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class GifLoader {
    /**
     * LruCache's default sizeOf counts each entry as one, so this limit is a count of movies
     * rather than bytes.
     */
    private static LruCache<Integer, Movie> movieCache = new LruCache<Integer, Movie>(
            1024 * 1024);

    private static GifLoader instance = new GifLoader();

    public static GifLoader getInstance() {
        return instance;
    }

    private GifLoader() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    private HashMap<String, ArrayList<String>> pendingRequests = new HashMap<String, ArrayList<String>>();

    /**
     * Reads the stream to its end in 1024-byte chunks; an IOException stops reading and returns
     * whatever bytes were collected up to that point.
     */
    private static byte[] readStream(InputStream in) {
        byte[] buffer = new byte[1024];
        int len;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        try {
            while (true) {
                len = in.read(buffer);
                if (len < 0) {
                    break;
                }
                bos.write(buffer, 0, len);
            }
        } catch (IOException e) {
        }

        return bos.toByteArray();
    }

    private Handler mainHandler = null;

    private void decodeAndShow(final String tag, final int resId, final GifImageView view) {
        final Movie movie = decodeMovie(resId);
        if (movie != null) {
            // The movie is cached before the tag check, so later calls hit the cache even when
            // this view has been reused for another item.
            movieCache.put(resId, movie);
            // The view's tag must be a String or null; a mismatched tag means the view now shows
            // something else, so the result isn't applied.
            if (view.getTag() == null || !((String) view.getTag()).equals(tag))
                return;
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.setMovie(movie);
                    view.setBackgroundDrawable(null);
                }
            });
        }
    }

    public Movie decodeMovie(int resourceId) {
        InputStream stream = AppContext2.getInstance().getResources().openRawResource(resourceId);
        byte[] array = readStream(stream);
        return Movie.decodeByteArray(array, 0, array.length);
    }

    /**
     * A hit updates the view directly on the calling thread; on a miss, the view is cleared first
     * so it never shows a previous movie while decoding runs.
     */
    public void showGif(final String tag, final int resId, final GifImageView view) {
        Movie movie = movieCache.get(resId);
        if (movie != null) {
            view.setMovie(movie);
            view.setBackgroundDrawable(null);
        } else {
            view.setMovie(null);
        }
        if (movie == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    decodeAndShow(tag, resId, view);
                }
            }).start();
        }
    }
}
