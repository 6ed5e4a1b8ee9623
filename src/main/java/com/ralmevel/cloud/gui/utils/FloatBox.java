/*
 * Axis-aligned rectangle in float coordinates, stored as min and max corners plus a cached centre.
 * set normalises the corners so min never exceeds max, and the constructor goes through it.
 * intersection, union and scale return new boxes and leave this one unchanged. The centre fields
 * are refreshed only by set and updateCenter, so code that writes the public corner fields
 * directly must call updateCenter afterwards.
 */
package com.ralmevel.cloud.gui.utils;

import com.badlogic.gdx.math.Rectangle;

public class FloatBox implements Comparable<FloatBox> {
    /**
     * Public and mutable; writing these directly skips both the min/max normalisation in set and
     * the centre update.
     */
    public float minX, minY, maxX, maxY;

    public float centreX, centreY;

    public FloatBox() {

    }

    /**
     * Half-open test: the min edges count as inside and the max edges do not, so box (0,0,10,10)
     * contains (0,0) but not (10,5).
     */
    public boolean contains(double xPos, double yPos) {
        return xPos >= minX && yPos >= minY && xPos < maxX && yPos < maxY;
    }

    public FloatBox(float minX, float minY, float maxX, float maxY) {
        set(minX, minY, maxX, maxY);
    }

    public void set(float minX, float minY, float maxX, float maxY) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);

        // Uses the raw arguments, but because the sum is symmetric the centre matches the
        // normalised corners even when they were passed swapped.
        centreX = (minX + maxX) / 2;
        centreY = (minY + maxY) / 2;
    }

    public boolean containsOrEquals(FloatBox other) {
        return other.minX >= this.minX && other.minY >= this.minY && other.maxX <= this.maxX && other.maxY <= this.maxY;
    }


    public boolean containsOrEquals(Rectangle other) {
        return other.getX() >= this.minX && other.getY() >= this.minY && other.getX() + other.getWidth() <= this.maxX && other.getY() + other.getHeight() <= this.maxY;
    }

    /**
     * Keeps the larger of the two mins and the smaller of the two maxes on each axis. For example,
     * (0,0,10,10) and (5,5,20,20) give (5,5,10,10). Boxes that only touch produce zero width and
     * return null, as do boxes that do not overlap.
     */
    public FloatBox intersection(FloatBox r) {
        float tX1 = minX;
        float tY1 = minY;
        float tX2 = maxX;
        float tY2 = maxY;
        if (minX < r.minX) tX1 = r.minX;
        if (minY < r.minY) tY1 = r.minY;
        if (tX2 > r.maxX) tX2 = r.maxX;
        if (tY2 > r.maxY) tY2 = r.maxY;

        if (tX2 - tX1 <= 0 || tY2 - tY1 <= 0) {
            return null;
        }

        return new FloatBox(tX1, tY1, tX2, tY2);
    }

    public boolean intersects(FloatBox other) {
        // if the width or height are not positive, there can
        // be no points inside the rectangle
        if (maxX - minX <= 0) return false;
        if (maxY - minY <= 0) return false;

        // other must overlap this on both axes
        if (other.maxX <= minX) return false;
        if (other.maxY <= minY) return false;

        if (other.minX >= maxX) return false;
        if (other.minY >= maxY) return false;

        return true;
    }

    public FloatBox union(FloatBox b) {
        return new FloatBox(Math.min(minX, b.minX), Math.min(minY, b.minY), Math.max(maxX, b.maxX), Math.max(maxY, b.maxY));
    }

    /**
     * Per axis, the gap is zero when the coordinate lies within the box's range, otherwise the
     * distance to the nearer edge. For example, box (0,0,10,10) and point (13,14) give dx=3 and
     * dy=4, so the result is 5.
     */
    public double calcDist(float xPos, float yPos) {
        float dx = 0, dy = 0;

        if (minX <= xPos && xPos <= maxX) dx = 0;
        else dx = Math.min(Math.abs(minX - xPos), Math.abs(maxX - xPos));

        if (minY <= yPos && yPos <= maxY) dy = 0;
        else dy = Math.min(Math.abs(minY - yPos), Math.abs(maxY - yPos));

        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Each side moves outward by scale times the half-size, so 1 doubles the box and 0 leaves it
     * unchanged. For example, width 10 with scaleX 0.5 gives deltaX 2.5, and the width becomes 15.
     */
    public FloatBox scale(float scaleX, float scaleY) {
        float deltaY = scaleY * (centreY - minY);
        float deltaX = scaleX * (centreX - minX);
        return new FloatBox(minX - deltaX, minY - deltaY, maxX + deltaX, maxY + deltaY);
    }


    @Override
    public String toString() {
        return "FloatBox(" + minX + ", " + minY + ", " + maxX + ", " + maxY + ")";
    }


    /**
     * Orders boxes by minX, then by minY, so a box left of the other sorts first and ties fall
     * back to the lower minY. Returns 0 when both minX and minY are equal, including against itself.
     */
    @Override
    public int compareTo(FloatBox floatBox) {
        int byX = Float.compare(this.minX, floatBox.minX);//left first
        if (byX != 0) {
            return byX;
        } else {
            return Float.compare(this.minY, floatBox.minY);
        }
    }

    public float getHalfWidth() {
        return (maxX - minX) / 2;
    }

    public float getWidth() {
        return maxX - minX;
    }

    public float getHalfHeight() {
        return (maxY - minY) / 2;
    }

    public float getHeight() {
        return maxY - minY;
    }

    /**
     * Call this after writing the corner fields directly, otherwise centreX and centreY keep their
     * old values.
     */
    public void updateCenter() {
        centreX = (minX + maxX) / 2;
        centreY = (minY + maxY) / 2;
    }
}
