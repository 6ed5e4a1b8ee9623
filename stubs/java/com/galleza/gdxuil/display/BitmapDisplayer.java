// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.display;

import com.badlogic.gdx.graphics.Pixmap;

import com.galleza.gdxuil.core.imageaware.ImageAware;

/**
 * Hands a decoded image to its target.
 */
public interface BitmapDisplayer {
    void display(Pixmap pixmap, ImageAware imageAware);
}
