// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.core.assist;

/**
 * How an image fits its target.
 */
public enum ViewScaleType {
    FIT_INSIDE
}
