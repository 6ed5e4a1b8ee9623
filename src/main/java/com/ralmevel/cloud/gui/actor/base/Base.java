/*
 * Base scene2d group for the GUI: it resolves layout and keyboard managers by falling back from
 * itself to its parent and then to its stage. It also runs an onStart/onStop lifecycle driven by
 * parent and stage changes, coalesces deferred update calls, and disposes itself and its children
 * once. Drawing helpers draw through an alpha-mask style and draw a frame outline in stage
 * coordinates. A FontStorage can be shared or owned; font changes arrive through one listener and
 * schedule an update.
 */
package com.ralmevel.cloud.gui.actor.base;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.font.FontProxy;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.action.ExceptionSafeAction;
import com.ralmevel.cloud.gui.actor.interfaces.IBackButton;
import com.ralmevel.cloud.gui.actor.interfaces.ICameraController;
import com.ralmevel.cloud.gui.actor.interfaces.IDisableable;
import com.ralmevel.cloud.gui.actor.interfaces.IKeyboardManagerHolder;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.BaseStyle;
import com.ralmevel.cloud.gui.actor.skin2.internal.HighlightStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.gui.interfaces.ILayoutManagerHolder;
import com.ralmevel.cloud.gui.keyboard.IKeyboardListener;
import com.ralmevel.cloud.gui.keyboard.IKeyboardManager;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.utils.GraphicsUtils;

public abstract class Base extends Group implements IDisableable,
        Disposable, ILayoutManagerHolder, IKeyboardManagerHolder,
        IKeyboardListener, IBackButton, ITranslate {
    private static final String TAG = Base.class.getSimpleName();

    private ILayoutManager layoutManager;
    private IKeyboardManager keyboardManager;

    private boolean actorStarted = false;

    protected Class skinClass;

    protected Skin skin;

    protected boolean blackDrawableVisible = false;
    public int _tileWidth;
    public int _tileHeight;
    public int _tileX;

    public int _tileY;

    /**
     * Set only after all dispose steps have run; it blocks a second dispose and any later
     * postUpdate or deferred update.
     */
    private boolean disposed = false;

    private FontStorage.Listener fontStorageListener;
    private FontStorage fontStorage;
    /**
     * Only the storage recorded here is disposed by this actor; a storage set without ownership
     * only loses the listener.
     */
    private FontStorage ownFontStorage;


    protected Base(Skin skin, Class<? extends BaseStyle> skinClass) {
        this.skin = skin;
        this.skinClass = skinClass;
    }

    @Override
    public IKeyboardManager getKeyboardManager() {
        return keyboardManager;
    }

    @Override
    public void setKeyboardManager(IKeyboardManager keyboardManager) {
        this.keyboardManager = keyboardManager;
    }

    private IKeyboardManager extractKeyboardManager(Object obj) {
        return obj instanceof IKeyboardManagerHolder ? ((IKeyboardManagerHolder) obj).obtainKeyboardManager()
                : null;
    }

    /**
     * Uses its own manager first, then the parent's obtainKeyboardManager (which climbs further
     * for Base parents), then the stage's if it is a holder; returns null if none is found.
     */
    @Override
    public IKeyboardManager obtainKeyboardManager() {
        IKeyboardManager mgr;
        if (keyboardManager != null) {
            mgr = keyboardManager;
        } else {
            mgr = extractKeyboardManager(getParent());
            if (mgr == null) {
                mgr = extractKeyboardManager(getStage());
            }
        }
        return mgr;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyRepeated(int key) {
        return false;
    }

    @Override
    public boolean keyTyped(char key) {
        return false;
    }

    @Override
    public boolean onBackButton() { return false; }

    @Override
    public ILayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    public void setLayoutManager(ILayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    private ILayoutManager extractLayoutManager(Object object) {
        return object instanceof ILayoutManagerHolder ?
                ((ILayoutManagerHolder) object).obtainLayoutManager() :
                null;
    }

    /**
     * Uses the same fallback as obtainKeyboardManager: own field, then parent, then stage; returns
     * null if none is found.
     */
    @Override
    public ILayoutManager obtainLayoutManager() {
        ILayoutManager manager;
        if (layoutManager != null) {
            manager = layoutManager;
        } else {
            manager = extractLayoutManager(getParent());
            if (manager == null) {
                manager = extractLayoutManager(getStage());
            }
        }
        return manager;
    }

    /**
     * The wrapper stops an exception from this action from breaking the group's act, and ends the
     * action instead.
     */
    public void addExceptionSafeAction(Action action) {
        addAction(new ExceptionSafeAction(action));
    }

    public boolean hasDisposed() {
        return disposed;
    }

    /**
     * Final, so subclasses extend internalDispose and internalDisposeChildren instead. onStop runs
     * first while the children still exist, whether or not the actor was started; then the
     * children are disposed, then its own resources. A second call only logs an error.
     */
    @Override
    public final void dispose() {
        if (disposed) {
            GdxUtils.error(TAG, "already disposed");
        } else {
            onStop();
            internalDisposeChildren();
            internalDispose();
            disposed = true;
        }
    }

    /**
     * Detaches the listener from whichever storage is current but disposes only an owned one.
     */
    protected void internalDispose() {
        if (fontStorage != null && fontStorageListener != null) {
            fontStorage.removeListener(fontStorageListener);
        }
        if (ownFontStorage != null) {
            ownFontStorage.dispose();
            ownFontStorage = null;
        }
        fontStorage = null;
    }

    /**
     * begin/end snapshot the child list so that children removed during their own dispose do not
     * disturb the loop. The loop walks the whole backing array, and instanceof skips its null
     * slots.
     */
    protected void internalDisposeChildren() {
        SnapshotArray<Actor> children = getChildren();
        Actor[] actors = children.begin();
        if (actors != null) {
            for (Actor a : actors) {
                if (a instanceof Disposable) {
                    ((Disposable) a).dispose();
                }
            }
        }
        children.end();
    }

    /**
     * Coalesces requests: any number of postUpdate calls before the runnable runs produce one
     * update.
     */
    private boolean postUpdateMark = false;

    private final Runnable postUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // The mark is cleared before update runs, so update itself may post another update.
            postUpdateMark = false;
            callUpdate();
        }
    };

    private void callUpdate() {
        // The posted runnable can run after dispose, so update is skipped then.
        if (!disposed) {
            update();
        }
    }

    protected void update() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Only a direct BaseGroup parent is returned; any other parent type gives null.
     */
    public BaseGroup getBaseGroup() {
        Group parent = getParent();
        if (parent instanceof BaseGroup) {
            parent = (BaseGroup) parent;
        } else {
            parent = null;
        }
        return (BaseGroup) parent;
    }

    public Skin getSkin() {
        // Falls back one level only, to the parent BaseGroup's skin field, so a grandparent's skin
        // is never reached.
        return skin != null ? skin : getBaseGroup() != null ? getBaseGroup().skin : null;
    }

    /**
     * The actor counts as started exactly when it has both a parent and a stage, and each
     * transition fires once. For example, adding it to a group outside any stage does nothing; the
     * stage assignment that follows then calls onStart.
     */
    protected void updateStartStopState() {
        Group parent = getParent();
        Stage stage = getStage();
        if (parent != null && stage != null) {
            if (!actorStarted) {
                onStart();
                actorStarted = true;
            }
        } else if (actorStarted) {
            onStop();
            actorStarted = false;
        }
    }

    public Drawable getDrawableRegion(
            String pack, String name) {
        return RalmevelApp.getInstance().getDrawableRegion(pack, name);
    }

    @Override
    protected void setParent(Group parent) {
        // The guard keeps a repeated assignment of the same parent from re-running the lifecycle
        // check and posting an update.
        if (parent != getParent()) {
            super.setParent(parent);
            updateStartStopState();
            postUpdate();
        }
    }

    @Override
    protected void setStage(Stage stage) {
        if (stage != getStage()) {
            super.setStage(stage);
            updateStartStopState();
            postUpdate();
        }
    }

    public float getMinSize() {
        return Math.min(getWidth(), getHeight());
    }

    public RalmevelStage getRalmevelStage() {
        Stage stage = getStage();
        if (stage instanceof RalmevelStage) {
            stage = (RalmevelStage) stage;
        } else {
            stage = null;
        }
        return (RalmevelStage) stage;
    }

    public ICameraController obtainCameraController() {
        return getRalmevelStage();
    }

    @Override
    public String tr(String... path) {
        return LF.tr(getClass(), path);
    }

    @Override
    public String trd(String defaultValue, String... path) {
        return LF.trd(getClass(), defaultValue, path);
    }

    /**
     * Tests against half-open local bounds: with width 100, x 99.9 hits and x 100 misses.
     */
    public Base bhit(float x, float y) {
        return x >= 0 && x < getWidth() && y >= 0 && y < getHeight() ? this : null;
    }

    /**
     * The unsynchronized check is a fast path. The second check under the lock ensures that only
     * one caller posts the runnable while the mark is set.
     */
    public void postUpdate() {
        if (!disposed && !postUpdateMark) {
            synchronized (postUpdateRunnable) {
                if (!postUpdateMark) {
                    postUpdateMark = true;
                    GdxUtils.postRunnable(postUpdateRunnable);
                }
            }
        }
    }

    protected void drawWithAlpha(BaseActorStyle skin, Drawable drawable, float x, float y, float w, float h, Batch batch, float parentAlpha) {
        drawWithAlpha(skin, drawable, x, y, w, h, batch, parentAlpha, true);
    }

    protected void drawWithAlpha(BaseActorStyle skin, Drawable drawable, float x, float y, float w, float h, Batch batch, float parentAlpha, boolean useAlpha) {
        // Falls back to a plain draw when there is no mask, when the caller opts out, or when the
        // style disables the mask.
        if (skin.getAlphaMask() == null || !useAlpha || !skin.useAlphaMask) {
            drawable.draw(batch, x, y, w, h);
        } else {
            // Write the mask into the alpha channel only, then draw the drawable weighted by that destination alpha.
            batch.flush();
            Gdx.gl.glColorMask(false, false, false, true);
            // The batch's blend functions are saved here and restored after the masked draw.
            int dst = batch.getBlendDstFunc();
            int src = batch.getBlendSrcFunc();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            // GL_ONE, GL_ZERO makes the mask's alpha overwrite the destination alpha instead of
            // blending with it; the mask covers the actor's full size at the origin.
            batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ZERO);
            skin.getAlphaMask().draw(batch, 0, 0, getWidth(), getHeight());
            batch.flush();
            Gdx.gl.glColorMask(true, true, true, true);
            Gdx.gl.glEnable(GL20.GL_BLEND);
            // Result = source * destAlpha + destination * (1 - destAlpha), so the drawable shows
            // only where the mask wrote alpha.
            batch.setBlendFunction(GL20.GL_DST_ALPHA, GL20.GL_ONE_MINUS_DST_ALPHA);
            drawable.draw(batch, x, y, w, h);
            batch.setBlendFunction(src, dst);
            batch.flush();
        }
    }

    /**
     * Passed back into each getArc call and replaced by its return value, for all four corners and
     * across calls.
     */
    private float[] drawShapeArc;

    /**
     * The batch is ended because ShapeRenderer renders on its own, and begun again on every exit,
     * including the early return without a RalmevelStage. Corners are converted to stage
     * coordinates because the renderer uses the camera's combined matrix rather than the group's
     * transform. A new renderer is created and disposed on each call.
     */
    protected void drawShape(HighlightStyle skin, float drx, float dry, float drw, float drh, Batch batch) {
        batch.end();

        if (getRalmevelStage() == null) {
            batch.begin();
            return;
        }
        Camera camera = getRalmevelStage().getCamera();
        camera.update();

        ShapeRenderer shapeRenderer = new ShapeRenderer();
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.setColor(skin.frameColor);

        drawShapeV2.set(drx, dry);
        drawShapeV3.set(drx + drw, dry + drh);

        localToStageCoordinates(drawShapeV2);
        localToStageCoordinates(drawShapeV3);

        float x1 = drawShapeV2.x;
        float y1 = drawShapeV2.y;
        float x2 = drawShapeV3.x;
        float y2 = drawShapeV3.y;

        float radius = skin.getRadius();
        float r = radius;
        float sizeLine = skin.getLineSize();
        // With no radius, each straight edge is extended by half the line width at both ends so
        // that thick corners close. For example, lineSize 4 gives ox = 2, and the left edge runs
        // from y1-2 to y2+2; with a radius, ox is 0.
        float ox = MathUtils.isZero(radius) ? skin.getLineSize() / 2f : 0;
        float oy = ox;
        // Rounded frame: four 90-degree arcs centred one radius inside each corner, plus four GL
        // lines joining them, at the style's line width.
        if (!MathUtils.isZero(radius)) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            Gdx.gl20.glLineWidth(skin.getLineSize());
            shapeRenderer.polyline(drawShapeArc = GraphicsUtils.getArc(x1 + radius, y1 + radius, radius, -180, 90, drawShapeArc));
            shapeRenderer.polyline(drawShapeArc = GraphicsUtils.getArc(x1 + radius, y2 - radius, radius, 90, 90, drawShapeArc));
            shapeRenderer.polyline(drawShapeArc = GraphicsUtils.getArc(x2 - radius, y2 - radius, radius, 0, 90, drawShapeArc));
            shapeRenderer.polyline(drawShapeArc = GraphicsUtils.getArc(x2 - radius, y1 + radius, radius, -90, 90, drawShapeArc));
            shapeRenderer.line(x1, y1 + r - oy, x1, y2 - r + oy);
            shapeRenderer.line(x1 + r - ox, y2, x2 - r + ox, y2);
            shapeRenderer.line(x2, y1 + r - oy, x2, y2 - r + oy);
            shapeRenderer.line(x1 + r - ox, y1, x2 - r + ox, y1);
        } else {
            // Square frame: filled strips sizeLine thick instead of GL lines, with the GL line
            // width reset to 1.
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            Gdx.gl20.glLineWidth(1);
            shapeRenderer.rectLine(x1, y1 + r - oy, x1, y2 - r + oy, sizeLine);
            shapeRenderer.rectLine(x1 + r - ox, y2, x2 - r + ox, y2, sizeLine);
            shapeRenderer.rectLine(x2, y1 + r - oy, x2, y2 - r + oy, sizeLine);
            shapeRenderer.rectLine(x1 + r - ox, y1, x2 - r + ox, y1, sizeLine);
        }
        shapeRenderer.end();
        shapeRenderer.dispose();
        batch.begin();
    }

    public void setBlackDrawableVisible(boolean blackDrawableVisible) {
        this.blackDrawableVisible = blackDrawableVisible;
    }

    public boolean isBlackDrawableVisible() {
        return blackDrawableVisible;
    }

    /**
     * A single listener instance is reused across storage swaps, so removeListener always receives
     * the same object that was added.
     */
    private void ensureFontStorageListener() {
        if (fontStorageListener == null) {
            fontStorageListener = new FontStorage.Listener() {
                @Override
                public void fontStorageChanged(FontStorage storage, FontProxy fontProxy) {
                    fontUpdated(fontProxy);
                }
            };
        }
    }

    /**
     * By default a font change only schedules a deferred update.
     */
    protected void fontUpdated(FontProxy fontProxy) {
        postUpdate();
    }

    /**
     * Lazily creates a storage that this actor owns and will dispose.
     */
    public FontStorage getFontStorage() {
        if (fontStorage == null) {
            ensureFontStorageListener();
            fontStorage = new FontStorage();
            ownFontStorage = fontStorage;
            fontStorage.addListener(fontStorageListener);
        }
        return fontStorage;
    }

    /**
     * Passing the current storage does nothing, and its own flag is ignored. Otherwise the
     * listener moves to the new storage and any previously owned one is disposed. For example,
     * passing null with own false leaves no storage, so the next getFontStorage creates a new
     * owned one.
     */
    public void setFontStorage(FontStorage fontStorage, boolean own) {
        if (fontStorage != this.fontStorage) {
            if (this.fontStorage != null && fontStorageListener != null) {
                this.fontStorage.removeListener(fontStorageListener);
            }
            if (ownFontStorage != null) {
                ownFontStorage.dispose();
                ownFontStorage = null;
            }
            this.fontStorage = fontStorage;
            if (this.fontStorage != null) {
                ensureFontStorageListener();
                this.fontStorage.addListener(fontStorageListener);
            }
            if (own) {
                ownFontStorage = fontStorage;
            }
        }
    }

    public void removeFromParent() {
        if (getParent() != null) {
            // Group.removeActor clears this actor's parent and stage through the overrides above,
            // which triggers onStop.
            getParent().removeActor(this);
        }
    }

    /**
     * Scratch vectors overwritten by each drawShape call.
     */
    private Vector2 drawShapeV2 = new Vector2();
    private Vector2 drawShapeV3 = new Vector2();
}
