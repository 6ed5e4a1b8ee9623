/*
 * Blurs a Pixmap on the CPU. It copies the pixels into an int array, runs repeated horizontal and
 * vertical box passes over it, and writes the result into a new RGBA8888 Pixmap.
 */
package com.ralmevel.cloud.effects;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * Box blur of a Pixmap on the CPU.
 */
public class BlurUtils {

    /**
     * Returns a new RGBA8888 Pixmap blurred by iterations passes of a box blur of the given
     * radius; disposeSrc disposes the source.
     */
    public static Pixmap blur(Pixmap src, int radius, int iterations, boolean disposeSrc) {
        int w = src.getWidth();
        int h = src.getHeight();
        // getPixel returns RGBA8888 ints, which boxPass splits into channels.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = src.getPixel(x, y);
            }
        }
        // The source is no longer read after the copy, so it can be disposed here.
        if (disposeSrc) {
            src.dispose();
        }
        int[] tmp = new int[w * h];
        for (int i = 0; i < iterations; i++) {
            // Each iteration blurs rows into tmp, then columns back into pixels, so the result
            // always ends in pixels.
            boxPass(pixels, tmp, w, h, radius, true);
            boxPass(tmp, pixels, w, h, radius, false);
        }
        Pixmap result = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        // Without blending, drawPixel stores each value as it is instead of mixing it with the
        // empty target.
        result.setBlending(Pixmap.Blending.None);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                result.drawPixel(x, y, pixels[y * w + x]);
            }
        }
        return result;
    }

    /** One horizontal or vertical box pass over RGBA8888 values; edges are clamped. */
    private static void boxPass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                long r = 0, g = 0, b = 0, a = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Clamping repeats edge pixels: with radius 2 at i=0, j runs 0,0,0,1,2.
                    int j = Math.max(0, Math.min(len - 1, i + k));
                    int p = horizontal ? in[line * w + j] : in[j * w + line];
                    r += (p >>> 24) & 0xff;
                    g += (p >>> 16) & 0xff;
                    b += (p >>> 8) & 0xff;
                    a += p & 0xff;
                }
                // Integer division truncates: a red sum of 255 over a window of 5 gives 51.
                int v = (int) (r / window) << 24 | (int) (g / window) << 16 | (int) (b / window) << 8 | (int) (a / window);
                if (horizontal) {
                    out[line * w + i] = v;
                } else {
                    out[i * w + line] = v;
                }
            }
        }
    }
}
