/*
 * Builds libGDX drawables from pixmaps created at run time, and point lists for
 * ShapeRenderer.polyline. The pixmap-based methods upload a Texture and dispose the pixmap at
 * once; the Texture is not disposed here and stays with the returned drawable.
 */
package com.ralmevel.cloud.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Drawables and shapes built in code.
 */
public class GraphicsUtils {

    private static final int ARC_SEGMENTS = 16;

    /**
     * Alpha mask that stretches to any size: opaque inside a rectangle inset by mar with corners
     * rounded by radius, transparent outside.
     */
    public static Drawable getPixmap(int radius, int mar) {
        radius = Math.max(0, radius);
        mar = Math.max(0, mar);
        int corner = radius + mar;
        // The odd size 2*corner+1 leaves exactly one middle row and column for the nine-patch to
        // stretch. For example, radius 4 and mar 2 give corner 6 and n 13.
        int n = 2 * corner + 1;
        Pixmap pixmap = new Pixmap(n, n, Pixmap.Format.RGBA8888);
        // Blending None makes drawPixel store transparent pixels as they are, instead of blending
        // them over the existing pixel.
        pixmap.setBlending(Pixmap.Blending.None);
        float half = n / 2f;
        float straight = half - mar - radius;
        for (int x = 0; x < n; x++) {
            for (int y = 0; y < n; y++) {
                // Distance from the centre of pixel (x, y) to the pixmap centre. With n 13, half
                // is 6.5 and straight is 0, so pixel 0 gives ax 6; that is beyond half - mar =
                // 4.5, so the pixel is transparent margin.
                float ax = Math.abs(x + 0.5f - half);
                float ay = Math.abs(y + 0.5f - half);
                float dx = Math.max(0, ax - straight);
                float dy = Math.max(0, ay - straight);
                // A pixel is inside if it lies within the square inset by mar and, past the
                // straight part, within radius of the corner's centre.
                boolean inside = ax <= half - mar && ay <= half - mar && dx * dx + dy * dy <= radius * radius;
                pixmap.drawPixel(x, y, inside ? 0xFFFFFFFF : 0x00000000);
            }
        }
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        // Every side's fixed part is corner pixels, so the rounded corners keep their pixel size
        // and only the middle pixel stretches.
        return new NinePatchDrawable(new NinePatch(texture, corner, corner, corner, corner));
    }

    public static Drawable getSolidColorRect(int w, int h, Color color) {
        Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return new TextureRegionDrawable(new TextureRegion(texture));
    }

    /**
     * x,y pairs of an arc around (cx, cy), for ShapeRenderer.polyline. reuse is filled when its
     * length fits, otherwise a new array is returned.
     */
    public static float[] getArc(float cx, float cy, float radius, float startDeg, float degrees, float[] reuse) {
        int count = (ARC_SEGMENTS + 1) * 2;
        // reuse is taken only when it has exactly 34 floats: 16 segments give 17 points of two
        // coordinates each.
        float[] points = reuse != null && reuse.length == count ? reuse : new float[count];
        for (int i = 0; i <= ARC_SEGMENTS; i++) {
            // i runs to ARC_SEGMENTS inclusive, so both the start and the end angle are included.
            float angle = (startDeg + degrees * i / ARC_SEGMENTS) * com.badlogic.gdx.math.MathUtils.degreesToRadians;
            points[i * 2] = cx + radius * (float) Math.cos(angle);
            points[i * 2 + 1] = cy + radius * (float) Math.sin(angle);
        }
        return points;
    }
}
