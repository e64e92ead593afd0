/*
 * DisplayImage records the url each ImageView last asked for, sets a cached bitmap directly, and
 * otherwise queues a PhotoLoader on the static pool. The loader downloads and decodes the bytes
 * off the main thread, caches the bitmap under its url, and posts setting it back to the main
 * looper. Cache and pool are shared by all instances; the per-view url map belongs to one
 * instance.
 */
package com.cyredex.paying_cash.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.cyredex.paying_cash.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the stub image at once, downloads the real one on a worker thread and sets it once loaded,
 * if the view still waits for that url. Loaded bitmaps stay in memory.
 */
public class ImageLoaderNw {

    /**
     * Synchronized because worker threads write it while the main thread reads it.
     */
    private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * At most three downloads run at once; further PhotoLoaders wait in the pool's queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

    /**
     * Weak keys let a discarded ImageView drop out of the map; the value is the url last asked for
     * that view.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoaderNw(Context context) {
    }

    public void DisplayImage(String url, ImageView imageView, int stubId) {
        // Recorded before the cache check so a download still pending for the view's previous url
        // no longer matches.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(stubId);
            // Two requests for the same uncached url both download; the later put replaces the
            // earlier cache entry.
            executorService.submit(new PhotoLoader(url, imageView));
        }
    }

    private Bitmap getBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 30 s; a timeout throws and ends in the
            // catch below.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            Utils.CopyStream(is, os);
            is.close();
            conn.disconnect();
            byte[] bytes = os.toByteArray();
            // decodeByteArray returns null for bytes that are not a decodable image, which the
            // loader treats like a failed download.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception ex) {
            Log.d("ImageLoaderNw", "Image not loaded: " + url);
            // Any failure yields null, so nothing is cached and the next DisplayImage for this url
            // tries again.
            return null;
        }
    }

    private class PhotoLoader implements Runnable {
        private final String url;
        private final ImageView imageView;

        PhotoLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            final Bitmap bitmap = getBitmap(url);
            if (bitmap == null) {
                // The view keeps its stub image.
                return;
            }
            memoryCache.put(url, bitmap);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Example: a recycled row asked for url A, then for B; when A arrives the map
                    // holds B for that view, so A is cached but not shown.
                    if (url.equals(imageViews.get(imageView))) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
