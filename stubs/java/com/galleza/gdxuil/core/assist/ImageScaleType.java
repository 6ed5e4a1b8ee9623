// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.core.assist;

/**
 * How a decoded image is scaled. Images are decoded at full size.
 */
public enum ImageScaleType {
    IN_SAMPLE_INT
}
