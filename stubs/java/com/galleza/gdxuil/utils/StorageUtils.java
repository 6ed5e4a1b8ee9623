// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.utils;

import java.io.File;

/**
 * Where the loader keeps its disk cache. The application supplies the cache directory; it is
 * asked anew on every use.
 */
public class StorageUtils {
    private static final String IMAGE_CACHE_DIR = "uil-images";
    private static StorageInfo storageInfo;

    public interface StorageInfo {
        File getCacheDir();
    }

    public static void setStorageInfo(StorageInfo info) {
        storageInfo = info;
    }

    /**
     * The image cache directory, created if needed, or null when none is available.
     */
    public static File getCacheDirectory() {
        StorageInfo info = storageInfo;
        File root = info == null ? null : info.getCacheDir();
        if (root == null) {
            return null;
        }
        File dir = new File(root, IMAGE_CACHE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
