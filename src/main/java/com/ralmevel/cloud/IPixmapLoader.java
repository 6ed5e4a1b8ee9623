package com.ralmevel.cloud;

import com.badlogic.gdx.graphics.Pixmap;

import java.lang.ref.WeakReference;

/**
 * Base class for getting Pixmap from the network.
 */
public abstract class IPixmapLoader {
    /**
     * Interface for the callbacks when a Pixmap response is received.
     */
    public interface ImageListener {
        /**
         * Listens for non-error changes to the loading of the Pixmap request.
         *
         * @param response the container that holds the result
         * @param isImmediate True if this was called during ImageLoader.get() variants.
         *                    This can be used to differentiate between a cached Pixmap
         *                    loading or a Pixmap that has been downloaded.
         */
        public void onResponse(ImageContainer response, boolean isImmediate);

        /**
         * Error listens for errors that occurred loading the Pixmap.
         */
        public void onErrorResponse(Exception error);
    }

    /**
     * Interface for the pixmap cache used for caching images in memory.
     */
    public interface ImageCache {
        public Pixmap getPixmap(String key);
        public void putPixmap(String key, Pixmap pixmap);
    }

    /**
     * Container object for all of the data surrounding an image request.
     */
    public class ImageContainer {
        /**
         * The most relevant Pixmap for the container. If a cached Pixmap was available, this
         * will be appropriately set before this container is returned to the listener.
         */
        public volatile Pixmap mBitmap;

        /**
         * Listener and tag are held weakly, so the container does not keep them alive. get()
         * returns null once they are collected, and the fields themselves are null when null was
         * passed in.
         */
        public final WeakReference<ImageListener> mListener;
        public WeakReference<Object> mTag;

        /** The cache key that was associated with the request */
        public final String mCacheKey;

        /** The request URL that was specified */
        public final String mRequestUrl;

        /**
         * Constructs an ImageContainer object.
         * @param bitmap The final Pixmap (if it exists).
         * @param requestUrl The requested URL for this container.
         * @param cacheKey The cache key that identifies the requested URL for this container.
         */
        public ImageContainer(Pixmap bitmap, String requestUrl,
                              String cacheKey, ImageListener listener, Object tag) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
            mCacheKey = cacheKey;
            mListener = listener != null ? new WeakReference<>(listener) : null;
            mTag = tag != null ? new WeakReference<>(tag) : null;
        }

        /**
         * Returns the Pixmap stored in this container for the request. The Pixmap may
         * be null in the case that the network Pixmap was missing.
         */
        public Pixmap getBitmap() {
            return mBitmap;
        }

        /**
         * Returns the requested URL for this container.
         */
        public String getRequestUrl() {
            return mRequestUrl;
        }

        /**
         * ImageContainer is a non-static inner class, so this cancels through the loader instance
         * that created the container.
         */
        public void cancel() {
            IPixmapLoader.this.cancel(this);
        }
    }

    public ImageContainer get(String requestUrl, ImageListener imageListener) {
        // Same as a request with zero width, height and scale type.
        return get(requestUrl, imageListener, 0, 0, 0);
    }
    /**
     * Issues a bitmap request with the given URL if that Pixmap is not available
     * in the cache, and returns a bitmap container that contains all of the data
     * relating to the request.
     * @param requestUrl The url of the remote image
     * @param imageListener The listener to call when the remote image is loaded
     * @param maxWidth The maximum width to return in the result.
     * @param maxHeight The maximum height to return in the result.
     * @param scaleType The scale type to apply to the result.
     * @return A container object that contains all of the properties of the request, as well as
     *     the currently available Pixmap.
     */
    public abstract ImageContainer get(String requestUrl,
                                       ImageListener imageListener, int maxWidth, int maxHeight, float scaleType);

    public abstract void cancel(ImageContainer imageContainer);

    /**
     * Creates a cache key for use with the Pixmap cache. By default, this just prepends
     * width and height to the URL so that multiple sizes on different views can exist in the cache.
     */
    protected static String getCacheKey(String url, int maxWidth, int maxHeight) {
        // For example, url "a.png" with 100 and 50 gives "#W100#H50a.png". The url.length() + 12
        // capacity only presizes the builder, and longer keys still work. A null url throws
        // NullPointerException.
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth).append("#H")
                .append(maxHeight).append(url).toString();
    }

}
