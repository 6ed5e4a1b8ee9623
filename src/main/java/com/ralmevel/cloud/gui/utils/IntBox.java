/*
 * Integer counterpart of FloatBox for tile-grid rectangles, with the same normalising set,
 * half-open contains, intersection, union and scale. It keeps the centre twice: exact in float and
 * truncated in int. TileFinder.findRectForTileActors writes the corner fields directly and then
 * calls posUpdated, which is the required order whenever set is bypassed.
 */
package com.ralmevel.cloud.gui.utils;

public class IntBox implements Comparable<IntBox> {
    public int minX, minY, maxX, maxY;
    public int centreX, centreY;
    /**
     * The float centre keeps halves, and the int centre is that value cast, which truncates toward
     * zero. For example, minX=-3 and maxX=0 give centreXF -1.5 and centreX -1.
     */
    public float centreXF, centreYF;

    public IntBox() {

    }


    public IntBox(int minX, int minY, int maxX, int maxY) {
        set(minX,minY,maxX,maxY);
    }

    public void set(int minX, int minY, int maxX, int maxY) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);

        centreXF = (minX + maxX) / 2.0F;
        centreYF = (minY + maxY) / 2.0F;
        centreX = (int) centreXF;
        centreY = (int) centreYF;

    }

    public boolean contains(int xPos, int yPos) {
        return xPos >= minX && yPos >= minY && xPos < maxX && yPos < maxY;
    }

    public boolean containsOrEquals(IntBox other) {
        return other.minX >= this.minX && other.minY >= this.minY && other.maxX <= this.maxX && other.maxY <= this.maxY;
    }

    public IntBox intersection(IntBox r) {
        int tX1 = minX;
        int tY1 = minY;
        int tX2 = maxX;
        int tY2 = maxY;
        if (minX < r.minX) tX1 = r.minX;
        if (minY < r.minY) tY1 = r.minY;
        if (tX2 > r.maxX) tX2 = r.maxX;
        if (tY2 > r.maxY) tY2 = r.maxY;

        // Touching boxes give a zero span and return null, exactly as in FloatBox.
        if (tX2 - tX1 <= 0.0F || tY2 - tY1 <= 0.0F) {
            return null;
        }

        return new IntBox(tX1, tY1, tX2, tY2);
    }

    public boolean intersects(IntBox other) {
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

    public IntBox union(IntBox b) {
        return new IntBox(Math.min(minX, b.minX), Math.min(minY, b.minY), Math.max(maxX, b.maxX), Math.max(maxY, b.maxY));
    }

    public double calcDist(int xPos, int yPos) {
        int dx = 0, dy = 0;

        // Inclusive on both edges here, unlike contains, so a point on maxX has a distance of
        // zero.
        if (minX <= xPos && xPos <= maxX) dx = 0;
        else dx = Math.min(Math.abs(minX - xPos), Math.abs(maxX - xPos));

        if (minY <= yPos && yPos <= maxY) dy = 0;
        else dy = Math.min(Math.abs(minY - yPos), Math.abs(maxY - yPos));

        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Unlike the int overload, this has no inside check, so a point inside the box still gets
     * nearest-edge distances. For example, box (0,0,10,10) and point (2,3) give sqrt(13).
     */
    public double calcDist(float xPos, float yPos) {
        float dx = 0, dy = 0;

        dx = Math.min(Math.abs(minX - xPos), Math.abs(maxX - xPos));

        dy = Math.min(Math.abs(minY - yPos), Math.abs(maxY - yPos));

        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Deltas come from the truncated int centre and are truncated again. For example, x from 0 to
     * 10 with scaleX 0.5 gives centreX 5 and deltaX 2, so the result spans -2 to 12.
     */
    public IntBox scale(float scaleX, float scaleY) {
        int deltaY = (int) (scaleY * (centreY - minY));
        int deltaX = (int) (scaleX * (centreX - minX));
        return new IntBox(minX - deltaX, minY - deltaY, maxX + deltaX, maxY + deltaY);
    }

    @Override
    public String toString() {
        return "upperLeft: (" + minX + ", " + minY + ")" + " lowerRight: (" + maxX + ", " + maxY + ")";
    }


    @Override
    public int compareTo(IntBox o) {
        // Orders by minX, then by minY; returns 0 when both are equal.
        if (minX != o.minX) {//left and top
            return Integer.compare(minX, o.minX);
        } else {
            return Integer.compare(minY, o.minY);
        }
    }

    /**
     * Must follow any direct write to the corner fields; it recomputes both centre forms the same
     * way set does.
     */
    public void posUpdated() {
        centreXF = (minX + maxX) / 2.0F;
        centreYF = (minY + maxY) / 2.0F;
        centreX = (int) centreXF;
        centreY = (int) centreYF;

    }
}
