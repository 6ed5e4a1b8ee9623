/*
 * Places paged items on the grid one cell at a time, advancing the cursor (x, y) in one of three
 * fill modes. In vertical direction, rows fill left to right and wrap after maxHorizontalTileCount
 * columns. Otherwise, items either fill blocks maxHorizontalTileCount wide row by row up to
 * maxVerticalRows, or fill single columns from minY down. reset returns the cursor to the
 * configured start, kept below any command tiles, before new content is placed. A creator that
 * returns null skips the item without using a cell.
 */
package com.ralmevel.cloud.gui.actor.tile;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ObjectMap;
import com.ralmevel.cloud.Config;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.utils.IntBox;
import com.ralmevel.cloud.gui.utils.Size;

import java.util.List;

public class PlacementTileGroup<T, Actor extends BaseActor> extends PageableTileGroup<T, Actor> {
	private TileCreator<T, Actor> creator;

	public static interface TileCreator<T, Actor extends BaseActor> {
		 Actor createTileForItem(PageableTileGroup<T, Actor> src, T item, int x, int y, float animationTimeOffset);
	}

	protected boolean verticalDirection = true;
	protected int maxVerticalRows = Config.MIN_TILE_COUNT;
	protected int maxHorizontalTileCount = Config.MIN_TILE_COUNT;
	/**
	 * reset puts the cursor at startX/startY. minY is the row that a column or block restarts at,
	 * and it also lifts the start row when it exceeds startY.
	 */
	private int startY = 0, startX = 0, minY = 0;
	private boolean useHorizontalFilling = true;
	private float animationTimeOffset = 0;

	protected PlacementTileGroup(Skin appSkin, Class<? extends TileBaseGroupStyle> styleClazz, float ppu) {
		super(appSkin, styleClazz, ppu);
	}

	public PlacementTileGroup(Skin appSkin, Class<? extends TileBaseGroupStyle> styleClazz, int minVisibleCount, Size mainScreenSize) {
		super(appSkin, styleClazz, minVisibleCount, mainScreenSize);
	}

	/**
	 * The start row becomes the largest of startY, minY and the bottom edge of the command tiles,
	 * and any raise also moves x to 0. For example, startY 0, minY 0 and command tiles ending at
	 * maxY 2 give x 0, y 2.
	 */
	@Override
	public void reset() {
		super.reset();

		x = startX;
		y = startY;

		if (minY > startY) {
			y = minY;
			x = 0;
		}

		int forceMinY = startContentYPos();
		if (forceMinY > 0 && forceMinY > y) {
			y = forceMinY;
			x = 0;
		}

		blockXStart = 0;
		blockXEnd = blockXStart + maxHorizontalTileCount;
		// A start position past the row width (or, when not vertical, past the row limit) is
		// wrapped once onto the next row or column.
		if (verticalDirection) {
			if (x >= maxHorizontalTileCount) {
				x = 0;
				y++;
			}
		} else {
			if (y >= maxVerticalRows) {
				y = minY;
				x++;
			}
		}

		super.reset();
	}

	/**
	 * This returns -1 when there are no command tiles, which the callers treat as "no lower
	 * bound".
	 */
	protected int startContentYPos() {
		IntBox cmdBox = getCommandTileBox();
		return (cmdBox != null) ? cmdBox.maxY : -1;
	}

	public void setStartPos(int startX, int startY) {
		this.startY = startY;
		this.startX = startX;
	}

	public boolean isVerticalDirection() {
		return verticalDirection;
	}

	public void setVerticalDirection(boolean verticalDirection) {
		this.verticalDirection = verticalDirection;
	}

	public int getMaxVerticalRows() {
		return maxVerticalRows;
	}

	public void setMaxVerticalRows(int maxVerticalRows) {
		this.maxVerticalRows = maxVerticalRows;
	}

	public int getMaxHorizontalTileCount() {
		return maxHorizontalTileCount;
	}

	public void setMaxHorizontalTileCount(int maxHorizontalTileCount) {
		this.maxHorizontalTileCount = maxHorizontalTileCount;
	}

	/**
	 * These hold the column range of the current block in horizontal filling. reset starts it at
	 * columns 0 up to maxHorizontalTileCount.
	 */
	private int blockXStart, blockXEnd;

	public boolean isUseHorizontalFilling() {
		return useHorizontalFilling;
	}

	public void setUseHorizontalFilling(boolean useHorizontalFilling) {
		this.useHorizontalFilling = useHorizontalFilling;
	}

	public int getMinY() {
		return minY;
	}

	public void setMinY(int minY) {
		this.minY = minY;
	}

	public TileCreator<T, Actor> getCreator() {
		return creator;
	}

	public void setCreator(TileCreator<T, Actor> creator) {
		this.creator = creator;
	}

	/**
	 * This hook lets subclasses filter or reorder a page before placement, and the default passes
	 * the page through unchanged.
	 */
	protected List<T> prepareItems(List<T> items) {
		return items;
	}

	@Override
	protected int handleAddItem(List<T> items) {
		// The offset restarts at 0 for each page and grows by 0.01 per created tile, so each tile
		// in a page gets a slightly later offset than the one before.
		animationTimeOffset = 0;
		int itemAdded = 0;
		for (T item : prepareItems(items)) {
			Actor actor = null;
			if (creator != null) {
				actor = creator.createTileForItem(this, item, x, y, animationTimeOffset);
			}
			if (actor != null) {
				itemAdded++;
				addContentItem(actor, item, x, y, 1, 1);
				animationTimeOffset = (float) (animationTimeOffset + 0.01);

				if (verticalDirection) {
					x++;
					if (x >= maxHorizontalTileCount) {
						x = 0;
						y++;
					}
				} else if (useHorizontalFilling) {
					x++;
					if (x >= blockXEnd) {
						y++;
						x = blockXStart;
					}
					if (y >= maxVerticalRows) {
						y = minY;
						blockXStart = blockXEnd;
						blockXEnd = blockXStart + maxHorizontalTileCount;
						x = blockXStart;
					}
				} else {
					y++;
					if (y >= maxVerticalRows) {
						y = minY;
						x++;
					}
				}
			}
		}
		// This loop covers every content tile, not just those from this page, and runs again after
		// each page.
		for (ObjectMap.Entry<T, Actor> entry : contentActors.entries()) {
			entry.value.forcePrepareFont();
			entry.value.postUpdate();
		}
		bringBackButtonToFront();

		return itemAdded;
	}

	/**
	 * If the content start row lies below the label's current row, the label is moved down to that
	 * row, keeping its column, before it is shown.
	 */
	@Override
	protected void handleShowNothingFound(boolean visible) {
		BaseActor actor = getNothingFoundLabel();
		if (visible && actor != null) {
			int startContentPos = startContentYPos();
			if (startContentPos >= 0) {
				if (actor._tileY < startContentPos) {
					moveActor(actor, actor._tileX, startContentPos);
				}
			}
		}
		super.handleShowNothingFound(visible);
	}
}
