/*
 * Provides the base for tile grids whose content arrives in pages from an attached adapter. The
 * adapter pushes results through the private delegate: new items go to the subclass's
 * handleAddItem, errors are logged, and the empty state toggles the nothing-found label. More data
 * is requested through loadNext. Callers reach it directly, and so do culling-area changes that
 * near the last filled row or column and moving the highlight up from row y-1. Content tiles are
 * kept in a map from item to actor, so a selected tile's item can be passed to the card listener.
 */
package com.ralmevel.cloud.gui.actor.tile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.adapters.IPageableTileGroupAdapter;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.utils.Size;

import java.util.List;

public abstract class PageableTileGroup<T, Actor extends BaseActor> extends AbstractCommandTileGroup<Actor> {
    private static final String TAG = PageableTileGroup.class.getSimpleName();
    /**
     * Keyed by item. A duplicate item is logged as a warning, and put then replaces the earlier
     * mapping.
     */
    protected final ArrayMap<T, Actor> contentActors = new ArrayMap<T, Actor>();
    /**
     * This is the next free grid position for content, advanced by subclasses. needLoadedRegion
     * and handleMoving treat x-1 and y-1 as the last filled column and row.
     */
    protected int x, y;
    private IPageableTileGroupAdapter<T> adapter;
    private BaseActor nothingFoundLabel;
    private PageableTileListener<T, Actor> listener;
    /**
     * This is the tile and item last passed to showCard, kept so that removeCardActor hands the
     * same pair to hideCard.
     */
    private Actor listenerShownActor;
    private T listenerShownItem;
    private final IPageableTileGroupAdapter.Delegate<T> delegate = new IPageableTileGroupAdapter.Delegate<T>() {
        @Override
        public int onAddItems(List<T> items, boolean hasNext) {
            // After a page is placed, the current culling area is checked again, so if the new
            // tiles still don't reach the visible edge another page is requested right away. The
            // return value counts only tiles the subclass actually created.
            int itemAdded = handleAddItem(items);
            Rectangle cullingArea = getCullingArea();
            if (cullingArea != null) {
                needLoadedRegion(cullingArea);
            }
            return itemAdded;
        }

        @Override
        public void onError(Exception e) {
            handleError(e);
        }

        @Override
        public void showNoResult(boolean visible) {
            handleShowNothingFound(visible);
        }
    };

    protected PageableTileGroup(Skin appSkin, Class<? extends TileBaseGroupStyle> styleClazz, float ppu) {
        super(appSkin, styleClazz, ppu);
    }

    public PageableTileGroup(Skin appSkin, Class<? extends TileBaseGroupStyle> styleClazz, int minVisibleCount, Size mainScreenSize) {
        super(appSkin, styleClazz, minVisibleCount, mainScreenSize);
    }

    @Override
    public void internalDispose() {
        if (adapter != null) {
            adapter.dispose();
            adapter = null;
        }
        super.internalDispose();
    }

    public IPageableTileGroupAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * The old adapter is detached and loses its delegate before the new one is hooked up, so it
     * can no longer push items into this group. Passing null only detaches.
     */
    public void setAdapter(IPageableTileGroupAdapter<T> adapter) {
        if (this.adapter != null) {
            this.adapter.onDetach();
            this.adapter.setDelegate(null);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.onAttach();
            this.adapter.setDelegate(delegate);
        }
    }

    protected void handleError(Exception e) {
        GdxUtils.log(TAG, "error", e);
    }

    protected void handleShowNothingFound(boolean visible) {
        if (nothingFoundLabel != null) {
            nothingFoundLabel.setVisible(visible);
        }
    }

    protected void addContentItem(Actor actor, T item, int x, int y, int w, int h) {
        if (contentActors.containsKey(item)) {
            GdxUtils.warning(TAG, "duplicated item: " + item);
        }
        contentActors.put(item, actor);
        addTile(actor, x, y, w, h);
    }

    /**
     * Only content tiles are removed and disposed. Command tiles and the nothing-found label are
     * not in contentActors, so they stay.
     */
    protected void clearContent() {
        for (ObjectMap.Entry<T, Actor> e : contentActors) {
            removeActor(e.value);
            e.value.dispose();
        }
        contentActors.clear();
    }

    public void setNothingFoundLabel(BaseActor nothingFoundLabel) {
        this.nothingFoundLabel = nothingFoundLabel;
    }

    public void setupDefaultNothingFoundLabel() {
        // The label is added with grid arguments 0, 1, 3, 1 and stays hidden until the adapter
        // reports no results.
        LabelImageActor nothingFoundLabel = new LabelImageActor(skin, tr("nothing_found_title"), tr("nothing_found_text"), null);
        addActor(nothingFoundLabel, 0, 1, 3, 1);
        nothingFoundLabel.setVisible(false);
        this.nothingFoundLabel = nothingFoundLabel;
    }

    public BaseActor getNothingFoundLabel() {
        return nothingFoundLabel;
    }

    public void reset() {
        // Content is cleared before the adapter resets, so no tiles from the previous results
        // remain when the next page arrives.
        clearContent();
        if (adapter != null) {
            adapter.reset();
        }
    }

    public void loadNext() {
        if (adapter != null) {
            adapter.loadMore();
        }
    }

    protected abstract int handleAddItem(List<T> items);

    /**
     * A landscape screen pages along x and a portrait screen along y. The far edge of the visible
     * rectangle is compared with the start of the last filled column or row. For example, with ppu
     * 100, interval 10 and x 6, limitX is 5 * 110 = 550, so a view whose right edge reaches 550
     * requests the next page.
     */
    public void needLoadedRegion(Rectangle r) {
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
            float cameraX = r.x + r.width;
            float limitX = (x - 1) * (getPpu() + getInterval());
            if (cameraX >= limitX) {
                loadNext();
            }
        } else {
            float cameraY = r.y + r.height;
            float limitY = (y - 1) * (getPpu() + getInterval());
            if (cameraY >= limitY) {
                loadNext();
            }
        }
    }

    @Override
    public void setCullingArea(Rectangle r) {
        super.setCullingArea(r);
        if (r != null) {
            needLoadedRegion(r);
        }
    }

    /**
     * Pressing UP while the highlight sits on the last filled row (y-1) requests the next page
     * before the superclass performs the move.
     */
    @Override
    protected void handleMoving(int kc) {
        if (highlightActor != null) {
            if (kc == Keys.UP) {
                if (highlightActor._tileY == y - 1) {
                    loadNext();
                }
            }
        }
        super.handleMoving(kc);
    }

    public PageableTileListener<T, Actor> getListener() {
        return listener;
    }

    public void setListener(PageableTileListener<T, Actor> listener) {
        this.listener = listener;
    }

    public static interface PageableTileListener<T, Actor extends BaseActor> {
        boolean hideCard(PageableTileGroup<T, Actor> src, T item, Actor actor);
        void showCard(PageableTileGroup<T, Actor> src, T item, Actor actor);
    }

    /**
     * This returns false when no listener is set, and otherwise returns whatever hideCard reports.
     */
    @Override
    protected boolean removeCardActor() {
        return (listener != null) ? listener.hideCard(this, listenerShownItem, listenerShownActor) : false;
    }

    @Override
    protected void addCard(Actor tileActor) {
        listenerShownActor = tileActor;
        // getKey with identity true finds the item mapped to this exact actor instance. It gives
        // null when the actor is not one of the content tiles.
        listenerShownItem = contentActors.getKey(tileActor, true);
        if (listener != null) {
            listener.showCard(this, listenerShownItem, listenerShownActor);
        }
    }
}
