/*
 * Tile-layout arithmetic in which margins are a fraction of the tile size ppu. It derives ppu from
 * an available length, a tile count and a margin fraction, and inversely computes how many tiles
 * fit and how long a row is. External-margin variants count one margin more than tiles, while the
 * plain variants count margins only between tiles. BaseGroupStyle overloads pass p.margin as the
 * fraction.
 */
package com.ralmevel.cloud.gui.utils;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ralmevel.cloud.gui.actor.skin2.BaseGroupStyle;

public class PpuCalc {

    /**
     * n tiles plus n+1 margins. For example, 3 tiles in 340 with a margin of 0.1 give 340/(3+0.4)
     * = 100.
     */
    public static float calculatePpuWithExternalMargin(int tilesCount, float tilesSize, float marginPercent) {
        return calculatePpu(tilesCount, tilesCount+1, tilesSize, marginPercent);
    }

    /**
     * Only the n-1 gaps between tiles, so a single tile gets the whole length.
     */
    public static float calculatePpuWith(int tilesCount, float tilesSize, float marginPercent) {
        return calculatePpu(tilesCount, tilesCount-1, tilesSize, marginPercent);
    }

    // size of one tile when tilesCount tiles and marginsCount margins (each marginPercent of a tile) fill tilesSize
    private static float calculatePpu(int tilesCount, int marginsCount, float tilesSize, float marginPercent) {
        // Only a zero denominator throws; a zero margin fraction yields tilesSize / tilesCount.
        if (Float.compare(tilesCount + marginsCount * marginPercent, 0) == 0) {
            throw new GdxRuntimeException("p == 0");
        }
        return  (tilesSize) / (tilesCount + marginsCount * marginPercent);
    }
    
    public static float calculatePpuWithExternalMargin(int n, float h, BaseGroupStyle p) {
    	return calculatePpu(n, n + 1, h, p.margin);
    }
    
    public static float calculatePpuWith(int n, float h, BaseGroupStyle p) {
    	return calculatePpu(n, n - 1, h, p.margin);
    }

    /**
     * Here margin is an absolute length. For example, screen 1000, ppu 100 and margin 10 give
     * floor(990/110) = 9 tiles, so the result is 900 + 10*10 = 1000.
     */
    public static float calculateFullTileSizeWithExternalMargin(float screenSize, float ppu, float margin) {
        int tiles = (int) Math.floor((screenSize - margin) / (ppu + margin));
        return tiles * ppu + (tiles + 1) * margin;
    }

    public static float calculateFullTileSizeWithExternalMarginPercent(float screenSize, float ppu, float marginPercent) {
        return calculateFullTileSizeWithExternalMargin(screenSize, ppu, ppu * marginPercent);
    }
    
    public static float calculateFullTileSizeWithExternalMarginPercent(float screenSize, float ppu, BaseGroupStyle p) {
    	return calculateFullTileSizeWithExternalMarginPercent(screenSize, ppu, p.margin);
    }

    /**
     * Inverse of calculatePpuWithExternalMargin. For example, 3 tiles at ppu 100 with a margin of
     * 0.1 give 3*110 + 10 = 340.
     */
    public static float calculateTilesSize(int tilesCount, float ppu, float marginPercent) {
        float margin = ppu * marginPercent;
        return tilesCount * (ppu + margin) + margin;
    }
    
    public static float calculateTilesSize(int tilesCount, float ppu, BaseGroupStyle p) {
    	return calculateTilesSize(tilesCount, ppu, p.margin);
    }

    /**
     * Divides by tile plus one margin, ignoring the extra outer margin, then floors. For example,
     * 340 at ppu 100 with a margin of 0.1 gives floor(3.09) = 3.
     */
    public static int calculateTileCountWithExternalMarginPercent(float fullScreenTileSize, float ppu, float marginPercent) {
        float margin = ppu * marginPercent;
        float singleTileFullSize = ppu + margin;
        float tilesCount = fullScreenTileSize / singleTileFullSize;
        return (int) Math.floor(tilesCount);
    }
    
    public static int calculateTileCountWithExternalMarginPercent(float fullScreenTileSize, float ppu, BaseGroupStyle p) {
    	return calculateTileCountWithExternalMarginPercent(fullScreenTileSize, ppu, p.margin);
    }
}
