// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.utils;

import com.badlogic.gdx.graphics.Pixmap;

public class PixmapUtils {
    /**
     * A missing pixmap counts as disposed.
     */
    public static boolean isDisposed(Pixmap pixmap) {
        return pixmap == null || pixmap.isDisposed();
    }
}
