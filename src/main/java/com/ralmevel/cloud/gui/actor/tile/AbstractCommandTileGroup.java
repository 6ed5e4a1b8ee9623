package com.ralmevel.cloud.gui.actor.tile;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.utils.IntBox;
import com.ralmevel.cloud.gui.utils.Size;

/**
 * Abstract class for some tile groups containing non scalable command tiles
 *
 * @param <T> type of the regular tiles that open a card
 */
public abstract class AbstractCommandTileGroup<T extends BaseActor>
        extends TileBaseGroup {
    /**
     * Tag used for log lines from the card trigger listener.
     */
    private static final String TAG = AbstractCommandTileGroup.class
            .getSimpleName();
    /**
     * Command actors of group
     */
    protected SnapshotArray<BaseActor> commandActors = new SnapshotArray<BaseActor>(
            BaseActor.class);

    /**
     * Bounding box of command tiles
     */
    protected IntBox commandBox;

    // Replaces the open card with a card for the triggered tile
    private ITriggerable.TriggerListener<BaseActor> triggeredListener = new ITriggerable.TriggerListener<BaseActor>() {
        // Registered on every tile added with addTile, so the unchecked cast to T holds for those
        // senders.
        @Override
        public void onTriggered(BaseActor sender) {
            GdxUtils.log(TAG, "removing card actor");
            // The open card is removed first, so at most one card is open at a time.
            removeCardActor();
            GdxUtils.log(TAG, "open card actor");
            addCard((T) sender);
        }
    };

    /**
     * Instantiates a new base tile group with a
     * {@link TileBaseGroupStyle}
     *
     * @param skin
     *            The skin.
     */
    protected AbstractCommandTileGroup(Skin skin,
                                       Class<? extends TileBaseGroupStyle> skinClazz, float ppu) {
        super(skin, skinClazz, ppu);
    }

    /**
     * Instantiates a new base tile group with a
     * {@link TileBaseGroupStyle}
     *
     * @param skin
     *            The skin.
     */
    public AbstractCommandTileGroup(Skin skin,
                                    Class<? extends TileBaseGroupStyle> skinClazz, int tileCount,
                                    Size size) {
        super(skin, skinClazz, tileCount, size);
    }

    /**
     * Back closes an open card first; only when no card is open does the base group handle back.
     */
    @Override
    public boolean onBackButton() {
        if (removeCardActor())
            return true;
        else
            return super.onBackButton();
    }

    /**
     * Root add actor
     *
     * @param actor
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void addTile(T actor, int x, int y, int width, int height) {
        addActor(actor, x, y, width, height);
        // Without this listener, triggering the tile would not open a card.
        actor.setOnTriggeredListener(triggeredListener);
    }

    /**
     * Add actor that is ignored in camera scaling routine
     * @param commandTile
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void addCommandTile(BaseActor commandTile, int x, int y, int w, int h) {
        // Identity check keeps an actor from being listed twice when it is added again; it is
        // still repositioned below.
        if (commandActors.indexOf(commandTile, true) == -1) {
            commandActors.add(commandTile);
        }
        addActor(commandTile, x, y, w, h);
        // Clears the cached bounds so getCommandTileBox recomputes them on next access.
        commandBox = null;
    }

    /**
     * Add actor that is ignored in camera scaling routine
     * @param commandTile
     * @param x
     * @param y
     */
    public void addCommandTile(BaseActor commandTile, int x, int y) {
        // Places the command tile with a size of one tile by one tile.
        addCommandTile(commandTile, x, y, 1, 1);
    }

    public void removeCommandTile(BaseActor commandTile) {
        // Removal compares with equals here, while addCommandTile compares by identity.
        commandActors.removeValue(commandTile, false);
        removeActor(commandTile);
        // The tile is disposed here, so callers must not add it again afterwards.
        commandTile.dispose();
        commandBox = null;
    }

    /**
     * Computes the tile-space bounds of the visible command actors; max edges are exclusive, e.g.
     * tiles at (0,0,1,1) and (3,2,2,1) give min (0,0), max (5,3).
     */
    private void updateCommandBox() {
        if (commandBox == null) {
            commandBox = new IntBox();
        }

        // With no command actors the box is left as newly created, and it stays cached until
        // something resets it.
        if (commandActors.size == 0) {
            return;
        }

        int size = commandActors.size;

        if (size == 0) {
            return;
        }

        // begin() hands out a snapshot, so the list may change during the loop without corrupting
        // it; end() must follow.
        BaseActor[] children = commandActors.begin();

        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;

        if (children != null) {
            for (int i = 0, n = size; i < n; i++) {
                BaseActor actor = children[i];
                // Hidden actors are skipped; if none is visible the box keeps MAX_VALUE/MIN_VALUE,
                // so min is greater than max.
                if (actor.isVisible()) {
                    int aMinX = actor._tileX;
                    int aMinY = actor._tileY;
                    int aMaxX = actor._tileX + actor._tileWidth;
                    int aMaxY = actor._tileY + actor._tileHeight;

                    minX = Math.min(minX, aMinX);
                    maxX = Math.max(maxX, aMaxX);
                    minY = Math.min(minY, aMinY);
                    maxY = Math.max(maxY, aMaxY);
                }
            }
        } else {
            minX = 0;
            minY = 0;
            maxX = 0;
            maxY = 0;
        }
        commandActors.end();

        commandBox.minX = minX;
        commandBox.maxX = maxX;
        commandBox.minY = minY;
        commandBox.maxY = maxY;
    }

    /**
     *
     * @return Bounding box of command tiles
     */
    public IntBox getCommandTileBox() {
        // Bounds are computed lazily and stay cached until a change sets commandBox to null.
        if (commandBox == null) {
            updateCommandBox();
        }
        return commandBox;
    }

    /**
     * clearChildren also removes the command actors, so they are added back at their stored tile
     * position and size.
     */
    void clearRegularItems() {
        // remove all children from the group
        clearChildren();


        // put the command actors back
        BaseActor[] baseActors = commandActors.begin();
        for (int i = 0; i < commandActors.size; i++) {
            BaseActor actor = baseActors[i];
            addActor(actor, actor._tileX, actor._tileY, actor._tileWidth, actor._tileHeight);
            commandBox = null;
        }
        commandActors.end();
    }

    /**
     * move static actors and back button to front (leaves on group)
     */
    public void moveCommandActorsToFront() {
        // make back button front
        if (commandActors.size > 0) {
            // Actors are raised in list order, so the last one in the list ends up topmost.
            BaseActor[] commandActorsAr = commandActors.begin();
            for (int i = 0; i < commandActors.size; i++) {
                commandActorsAr[i].toFront();
            }
            commandActors.end();
        }
    }

    /**
     * Sets back button and puts to static actors
     * @param backButton
     */
    @Override
    public void setBackButton(BaseActor backButton) {
        // Must run before super.setBackButton, while this.backButton still holds the previous
        // button, so the old one leaves the list.
        commandActors.removeValue(this.backButton, false);
        // Passing null only removes the old back button from the command actors.
        if (backButton != null) {
            commandActors.add(backButton);
        }
        commandBox = null;
        super.setBackButton(backButton);
    }

    /**
     * Function to call when card must be added
     * @param tile tile to open card
     */
    protected abstract void addCard(T tile);

    /**
     * Function to remove add card from the screen
     * @return true if card was removed
     */
    protected abstract boolean removeCardActor();
}
