/*
 * One shared instance, from getInstance, serves all callers. fetch looks the address up in an LRU
 * cache of picture and icon pairs. On a miss it starts a new thread that decodes the image, makes
 * both sizes, stores the pair and posts the result or the error to the main thread through a
 * Handler. A cache hit calls onFetched before fetch returns, on the caller's thread.
 */
package com.pelrenex.fireplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads album art for the notification off the main thread: a large picture and a small icon of
 * it. The art is a file path or a web address. The last few pairs are kept in memory.
 */
public class AlbumArtCache {

    private static final String TAG = AlbumArtCache.class.getSimpleName();

    /**
     * Upper limit in pixels for the longer side of the large picture.
     */
    private static final int MAX_ART_SIZE = 800;
    private static final int ICON_SIZE = 128;

    private static AlbumArtCache sInstance;

    /**
     * LruCache counts each entry as one unless sizeOf is overridden, so up to 10 pairs are kept.
     * Each value holds the large picture at index 0 and the icon at index 1.
     */
    private final LruCache<String, Bitmap[]> mCache = new LruCache<>(10);
    /**
     * Bound to the main looper so listener calls made from the worker thread run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AlbumArtCache() {

    }

    public static synchronized AlbumArtCache getInstance() {
        if (sInstance == null) {
            sInstance = new AlbumArtCache();
        }
        return sInstance;
    }

    /**
     * Calls back on the main thread with onFetched, or onError when the art cannot be read.
     */
    public void fetch(final String artUrl, final FetchListener listener) {
        Bitmap[] cached = mCache.get(artUrl);
        if (cached != null) {
            listener.onFetched(artUrl, cached[0], cached[1]);
            return;
        }

        // One new thread per miss. Two fetches of the same uncached address both decode it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = decode(artUrl);
                    // decodeStream returns null for data it cannot decode. Turning that into an
                    // IOException sends it down the onError path.
                    if (bitmap == null) {
                        throw new IOException("Not an image: " + artUrl);
                    }
                    // Shrinks the longer side to MAX_ART_SIZE and never enlarges. 1600x1200 gives
                    // scale 0.5 and 800x600, while 400x300 keeps scale 1. Math.max(1, ...) stops a
                    // very thin image from rounding to zero pixels.
                    float scale = Math.min(1f, (float) MAX_ART_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                    final Bitmap bigImage = Bitmap.createScaledBitmap(bitmap,
                            Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                    // The icon is forced to a 128 by 128 square, so art that is not square is
                    // stretched.
                    final Bitmap iconImage = Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, true);
                    // LruCache synchronizes its own methods, so putting from the worker thread
                    // while the main thread reads is allowed.
                    mCache.put(artUrl, new Bitmap[]{bigImage, iconImage});
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFetched(artUrl, bigImage, iconImage);
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(artUrl, e);
                        }
                    });
                }
            }
        }).start();
    }

    private static Bitmap decode(String artUrl) throws IOException {
        // An address containing "://" is opened as a URL; anything else is treated as a file path.
        InputStream in = artUrl.contains("://") ? new URL(artUrl).openStream() : new FileInputStream(artUrl);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // Closes the stream even when decoding throws.
            in.close();
        }
    }

    public static abstract class FetchListener {
        public abstract void onFetched(String artUrl, Bitmap bigImage, Bitmap iconImage);

        /**
         * The default only logs. Listeners override it to react to a failed fetch.
         */
        public void onError(String artUrl, Exception e) {
            Log.e(TAG, "Could not fetch album art " + artUrl, e);
        }
    }
}
