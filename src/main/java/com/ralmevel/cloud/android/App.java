package com.ralmevel.cloud.android;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Process entry point (named in the manifest). Plugs the Android implementations in once per
 * process and keeps the Volley image loader the native views share.
 */
public class App extends Application {

    /** Bitmaps kept in memory by the image loader. */
    private static final int IMAGE_CACHE_SIZE = 32;

    private static ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        Initializer.shared.onStartApp(this);

        // The request queue is created by onStartApp, so the loader comes after it.
        final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_SIZE);
        imageLoader = new ImageLoader(Initializer.shared.getRequestQueue(), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
}
