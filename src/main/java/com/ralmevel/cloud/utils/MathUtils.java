package com.ralmevel.cloud.utils;

public class MathUtils {

    /**
     * Rounds up, ignoring an overshoot of up to eps: 3.909 gives 4, 4.05 gives 4.
     */
    public static float roundEps(float value, float eps) {
        return (float) Math.ceil(value - eps);
    }

    public static int restrictValue(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
