/*
 * Checks for closed intervals, with both ends included. An interval whose from is above its to
 * contains no value.
 */
package com.ralmevel.cloud.gui.actor.utils;

public class IntervalUtils {

    public static boolean isContains(long from, long to, long value) {
        return value >= from && value <= to;
    }

    public static boolean isContains(float from, float to, float value) {
        return value >= from && value <= to;
    }

    /**
     * Two intervals overlap if either one contains an endpoint of the other. For example, [1,5]
     * and [5,9] overlap through 5, while [1,5] and [6,9] do not.
     */
    public static boolean isContainsOrIntercept(long from1, long to1, long from2, long to2) {
        return isContains(from1, to1, from2) ||
                isContains(from1, to1, to2) ||
                isContains(from2, to2, from1) ||
                isContains(from2, to2, to1);
    }

    public static boolean isIntercepts(float from1, float to1, float from2, float to2) {
        return isContains(from1, to1, from2) ||
                isContains(from1, to1, to2) ||
                isContains(from2, to2, from1) ||
                isContains(from2, to2, to1);
    }
}
