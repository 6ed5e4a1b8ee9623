// Stand-in for the gdxuil image-loader library (com.galleza.gdxuil), written from the project's callers.
package com.galleza.gdxuil.utils;

public class LongUtils {
    public static int compare(long x, long y) {
        return Long.compare(x, y);
    }
}
