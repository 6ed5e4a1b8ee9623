// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.display;

import com.badlogic.gdx.graphics.Pixmap;

import com.galleza.gdxuil.core.imageaware.ImageAware;

/**
 * Gives the pixmap to the target as it is.
 */
public class SimpleBitmapDisplayer implements BitmapDisplayer {
    @Override
    public void display(Pixmap pixmap, ImageAware imageAware) {
        imageAware.setImagePixmap(pixmap);
    }
}
