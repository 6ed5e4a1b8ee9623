/*
 * Compares floats with libGDX's FLOAT_ROUNDING_ERROR as the allowed absolute difference.
 */
package com.ralmevel.cloud.utils;

public class FloatUtils {

    public static boolean isFloatEquals(float a, float b) {
        return Math.abs(a - b) <= com.badlogic.gdx.math.MathUtils.FLOAT_ROUNDING_ERROR;
    }
}
