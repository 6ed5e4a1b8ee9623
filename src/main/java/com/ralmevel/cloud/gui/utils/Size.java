/*
 * Holds a fixed width and height; min() returns the shorter of the two sides.
 */
package com.ralmevel.cloud.gui.utils;

/**
 * Screen size in pixels.
 */
public class Size {
    public final float w;
    public final float h;

    public Size(float w, float h) {
        this.w = w;
        this.h = h;
    }

    public float min() {
        return Math.min(w, h);
    }
}
