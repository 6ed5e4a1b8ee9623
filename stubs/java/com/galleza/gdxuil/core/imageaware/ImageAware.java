// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.core.imageaware;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import com.galleza.gdxuil.core.assist.ViewScaleType;

/**
 * Target of a load. A target that reports isCollected() gets nothing delivered.
 */
public interface ImageAware {
    int getWidth();

    int getHeight();

    ViewScaleType getScaleType();

    boolean isCollected();

    int getId();

    boolean setImageDrawable(Drawable drawable);

    /**
     * Receives the decoded pixmap (off the GL thread) and owns it from then on.
     */
    boolean setImagePixmap(Pixmap pixmap);

    Object getWrappedView();
}
