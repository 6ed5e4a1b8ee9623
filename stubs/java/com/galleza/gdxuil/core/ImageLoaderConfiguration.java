// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.core;

import com.galleza.gdxuil.cache.disk.naming.FileNameGenerator;
import com.galleza.gdxuil.cache.disk.naming.Md5FileNameGenerator;
import com.galleza.gdxuil.core.assist.QueueProcessingType;

/**
 * Loader-wide settings: worker priority and queue order, disk-cache file names, default options
 * and the byte budget of the texture cache (0 = no limit).
 */
public class ImageLoaderConfiguration {
    static final int THREAD_POOL_SIZE = 3;

    final int threadPriority;
    final FileNameGenerator diskCacheFileNameGenerator;
    final QueueProcessingType tasksProcessingOrder;
    final DisplayImageOptions defaultDisplayImageOptions;
    final int textureCacheSize;

    private ImageLoaderConfiguration(Builder builder) {
        threadPriority = builder.threadPriority;
        diskCacheFileNameGenerator = builder.diskCacheFileNameGenerator;
        tasksProcessingOrder = builder.tasksProcessingOrder;
        defaultDisplayImageOptions = builder.defaultDisplayImageOptions;
        textureCacheSize = builder.textureCacheSize;
    }

    public static class Builder {
        private int threadPriority = Thread.NORM_PRIORITY - 1;
        private FileNameGenerator diskCacheFileNameGenerator = new Md5FileNameGenerator();
        private QueueProcessingType tasksProcessingOrder = QueueProcessingType.FIFO;
        private DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder().build();
        private int textureCacheSize;

        public Builder threadPriority(int threadPriority) {
            this.threadPriority = threadPriority;
            return this;
        }

        /**
         * Textures are cached under the keys the callers choose, so nothing is cached twice for
         * one key anyway.
         */
        public Builder denyCacheImageMultipleSizesInMemory() {
            return this;
        }

        public Builder diskCacheFileNameGenerator(FileNameGenerator generator) {
            this.diskCacheFileNameGenerator = generator;
            return this;
        }

        public Builder tasksProcessingOrder(QueueProcessingType order) {
            this.tasksProcessingOrder = order;
            return this;
        }

        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            this.defaultDisplayImageOptions = options;
            return this;
        }

        public Builder textureCacheSize(int bytes) {
            this.textureCacheSize = bytes;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
