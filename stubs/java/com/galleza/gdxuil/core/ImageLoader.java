// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.core;

import com.badlogic.gdx.graphics.Pixmap;

import com.galleza.gdxuil.cache.memory.TextureCache;
import com.galleza.gdxuil.core.imageaware.ImageAware;
import com.galleza.gdxuil.utils.StorageUtils;
import com.galleza.gdxuil.utils.UILLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Loads images on worker threads: from the disk cache (StorageUtils' cache directory, file named
 * by the configured generator) or else over HTTP(S) with java.net, then decodes a Pixmap and hands
 * it to the target through the displayer. A fresh Pixmap is made for every delivery; the target
 * owns it. Nothing is delivered to a target that was garbage-collected, reports isCollected(), or
 * got a newer request in the meantime.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 20000;

    private static ImageLoader instance;

    private final TextureCache textureCache = new TextureCache();
    private final Map<Integer, Long> latestRequests = new ConcurrentHashMap<Integer, Long>();
    private final AtomicLong requestCounter = new AtomicLong();
    private volatile ImageLoaderConfiguration configuration;
    private ExecutorService executor;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Only the first configuration is used.
     */
    public synchronized void init(final ImageLoaderConfiguration config) {
        if (configuration != null) {
            UILLogger.w(TAG, "already initialised; configuration ignored", null);
            return;
        }
        textureCache.setLimit(config.textureCacheSize);
        final AtomicInteger threadNumber = new AtomicInteger();
        executor = new ThreadPoolExecutor(ImageLoaderConfiguration.THREAD_POOL_SIZE, ImageLoaderConfiguration.THREAD_POOL_SIZE,
                0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "gdxuil-" + threadNumber.incrementAndGet());
                thread.setDaemon(true);
                thread.setPriority(config.threadPriority);
                return thread;
            }
        });
        configuration = config;
    }

    public TextureCache getTextureCache() {
        return textureCache;
    }

    public void displayImage(String url, long resourceTime, ImageAware imageAware) {
        ImageLoaderConfiguration config = configuration;
        if (config == null) {
            throw new IllegalStateException("ImageLoader must be initialised with init(configuration) before use");
        }
        long request = requestCounter.incrementAndGet();
        latestRequests.put(imageAware.getId(), request);
        executor.execute(new LoadTask(url, resourceTime, imageAware, request, config));
    }

    private class LoadTask implements Runnable {
        private final String url;
        private final long resourceTime;
        private final WeakReference<ImageAware> target;
        private final int targetId;
        private final long request;
        private final ImageLoaderConfiguration config;

        LoadTask(String url, long resourceTime, ImageAware imageAware, long request, ImageLoaderConfiguration config) {
            this.url = url;
            this.resourceTime = resourceTime;
            this.target = new WeakReference<ImageAware>(imageAware);
            this.targetId = imageAware.getId();
            this.request = request;
            this.config = config;
        }

        private ImageAware liveTarget() {
            ImageAware imageAware = target.get();
            Long latest = latestRequests.get(targetId);
            if (imageAware == null || imageAware.isCollected() || latest == null || latest != request) {
                return null;
            }
            return imageAware;
        }

        @Override
        public void run() {
            try {
                if (liveTarget() == null) {
                    return;
                }
                byte[] bytes = loadBytes();
                if (bytes == null) {
                    return;
                }
                Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
                ImageAware imageAware = liveTarget();
                if (imageAware == null) {
                    pixmap.dispose();
                    return;
                }
                latestRequests.remove(targetId, request);
                config.defaultDisplayImageOptions.displayer.display(pixmap, imageAware);
            } catch (Throwable e) {
                UILLogger.w(TAG, "cannot load " + url, e);
            }
        }

        private byte[] loadBytes() throws IOException {
            File file = null;
            if (config.defaultDisplayImageOptions.cacheOnDisk) {
                File dir = StorageUtils.getCacheDirectory();
                if (dir != null) {
                    file = new File(dir, config.diskCacheFileNameGenerator.generate(url));
                }
            }
            // A file older than the resource's update time is fetched again.
            if (file != null && file.isFile() && file.length() > 0 && resourceTime <= file.lastModified()) {
                return read(new FileInputStream(file));
            }
            byte[] bytes = download();
            if (bytes != null && file != null) {
                File part = new File(file.getPath() + "." + request + ".tmp");
                OutputStream out = new FileOutputStream(part);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                if (!part.renameTo(file)) {
                    part.delete();
                }
            }
            return bytes;
        }

        private byte[] download() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    UILLogger.w(TAG, "HTTP " + code + " for " + url, null);
                    return null;
                }
                return read(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
