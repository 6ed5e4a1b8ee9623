// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.core;

import com.galleza.gdxuil.core.assist.ImageScaleType;
import com.galleza.gdxuil.display.BitmapDisplayer;
import com.galleza.gdxuil.display.SimpleBitmapDisplayer;

/**
 * Per-load options. Decoded pixmaps are never kept in memory (their owner disposes them), so
 * cacheInMemory has no effect; textures are cached by the callers through getTextureCache().
 */
public class DisplayImageOptions {
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final ImageScaleType imageScaleType;
    final BitmapDisplayer displayer;

    private DisplayImageOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        imageScaleType = builder.imageScaleType;
        displayer = builder.displayer;
    }

    public static class Builder {
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_INT;
        private BitmapDisplayer displayer = new SimpleBitmapDisplayer();

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder imageScaleType(ImageScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
