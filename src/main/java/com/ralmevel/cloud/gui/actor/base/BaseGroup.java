/*
 * A scene2d group that tracks one highlighted child and one mouse-focused child, turns clicks into
 * focus and highlight changes, and keeps the highlighted actor registered as the keyboard
 * listener. It holds at most one popup group, registered with the layout manager. It loads or
 * clears child resources against the culling area and computes bounding boxes for camera movement.
 * It places child cards and moves the camera so they are on screen, and it places a back button.
 * The highlight, focus, culling rectangle, move box and the nullX/nullY offset are shared state
 * across these methods.
 */
package com.ralmevel.cloud.gui.actor.base;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.common.RalmevelScrollPane;
import com.ralmevel.cloud.gui.actor.interfaces.ICameraController;
import com.ralmevel.cloud.gui.actor.interfaces.IHighlight;
import com.ralmevel.cloud.gui.actor.interfaces.IResource;
import com.ralmevel.cloud.gui.actor.skin2.BaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.gui.keyboard.IKeyboardListener;
import com.ralmevel.cloud.gui.keyboard.IKeyboardManager;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.gui.utils.FloatBox;
import com.ralmevel.cloud.gui.utils.RectBox;

public class BaseGroup extends Base implements IHighlight<BaseActor>{
    private static final String   TAG                               = BaseGroup.class.getSimpleName();
    private static final String   LOG_TAG                           = BaseGroup.class.getSimpleName();
    /**
     * Shared sentinel that marks the baseActors cache as stale; it is compared by identity and
     * never filled, because getBaseActors swaps in a new array before adding anything.
     */
    private static final SnapshotArray<BaseActor> EMPTY_ACTORS      = new SnapshotArray<BaseActor>(BaseActor.class);
    private SnapshotArray<BaseActor> baseActors                     = EMPTY_ACTORS;
    private boolean               disableState                      = false;
    /**
     * Focus and highlight usually point at the same actor, but resetMouseFocus clears only the
     * focus, and clickOnActor can focus an actor that is not highlightable without changing the
     * highlight.
     */
    protected BaseActor           mouseFocusedActor;
    protected BaseActor           highlightActor;
    protected BaseActor           startHighlightActor;
    protected BaseActor           homeButton;
    /**
     * At most one popup at a time; addPopup removes and disposes the previous one first.
     */
    private BaseGroup                popupActor;
    protected BaseActor backButton;
    protected BackButtonChanged backButtonChanged;
    protected boolean hideBackButtonWhenMoving = true;
    protected boolean             allowMoveWhenUpdatingBox = true;
    protected boolean             allowMoveChildrenWhenUpdatingBox = true;

    private IHighlightChangeListener<BaseActor> highlightChangeListener;

    /**
     * Java runs this class's field initializers after super returns and before initializeGroup, so
     * thisClickListener is already set when it is registered.
     */
    protected BaseGroup(Skin skin, Class<? extends BaseGroupStyle> skinClazz) {
        super(skin, skinClazz);
        initializeGroup();
    }

    /**
     * The cast is unchecked, so a style of the wrong type only fails with ClassCastException where
     * the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    protected <T extends BaseGroupStyle> T getCurrentStyle() {
        return (T) skin.get(skinClass);
    }

    @Override
    public void internalDispose() {
        super.internalDispose();
    }
    
    @Override
    protected void internalDisposeChildren() {
        super.internalDisposeChildren();
    }

    /**
     * Registered on the group itself in the capture phase, so a click anywhere inside the group
     * clears the mouse focus.
     */
    private ClickListener      thisClickListener      = new ClickListener() {
                                                         @Override
                                                         public void clicked(InputEvent event, float x, float y) {
                                                             resetMouseFocus();
                                                         }
                                                     };

    protected void initializeGroup() {
        this.addCaptureListener(thisClickListener);
    }


    /**
     * Lazily rebuilds the BaseActor-only view of the children, in child order. It stays cached
     * until childrenChanged resets it to the sentinel. begin/end keeps the iteration valid if
     * children change meanwhile.
     */
    public SnapshotArray<BaseActor> getBaseActors() {
        if (baseActors == EMPTY_ACTORS) {
            SnapshotArray<Actor> snapshot = getChildren();
            baseActors = new SnapshotArray<BaseActor>(true, snapshot.size, BaseActor.class);
            for (Actor current : snapshot.begin()) {
                if (current instanceof BaseActor)
                    baseActors.add((BaseActor) current);
            }
            snapshot.end();
        }
        return baseActors;
    }

    @Override
    protected void childrenChanged() {
        super.childrenChanged();
        // Any add, remove or reorder makes the cached BaseActor list stale.
        baseActors = EMPTY_ACTORS;
    }

    @Override
    public boolean isDisabled() {
        return disableState;
    }

    @Override
    public void setDisabled(boolean isDisabled) {
        // Repeating the current state does nothing. Only direct children that implement
        // Disableable are told; nested ones depend on their own setDisabled.
        if (disableState == isDisabled)
            return;
        // we need to disable each instance
        SnapshotArray<Actor> actors = getChildren();
        for (Actor a : actors.begin())
            if (a instanceof Disableable)
                ((Disableable) a).setDisabled(isDisabled);
        actors.end();
        disableState = isDisabled;
    }
    /**
     * Set when no keyboard manager was available; update then retries each frame until one exists.
     */
    private boolean markForKeyboardUpdate = false;
    @Override
    protected void update() {
        super.update();
        if(markForKeyboardUpdate && highlightActor != null)
            updateKeyboardListener(highlightActor, highlightActor);
    }

    /**
     * If the old highlight is already a registered listener, it is replaced in place by the new
     * one; otherwise the new one is pushed. For example, switching from A (registered) to B swaps
     * A for B, while a first highlight B with no old one just pushes B.
     */
    protected void updateKeyboardListener(IKeyboardListener oldHighlight, IKeyboardListener newHighlight) {
        IKeyboardManager mgr = obtainKeyboardManager();
        markForKeyboardUpdate = mgr == null;
        if(mgr != null) {
            if(oldHighlight != null && mgr.getListeners().contains(oldHighlight))
                mgr.changeListener(oldHighlight, newHighlight);
            else
                mgr.pushListener(newHighlight);
        }
    }

    /**
     * Order matters: the old actor is un-highlighted and reset, the new one is lit, keyboard
     * routing moves, and only then is the listener told. A null newHighlight with enableHighlight
     * true throws NullPointerException.
     */
    public void changeHighlightActor(BaseActor newHighlight, boolean enableHighlight) {
        BaseActor oldHighlight = this.highlightActor;
        this.highlightActor = newHighlight;
        // we need to update the focused instance as well
        this.mouseFocusedActor = newHighlight;
        if(oldHighlight != null) {
            oldHighlight.setHighlight(false);
            oldHighlight.resetActor();
        }
        if (enableHighlight)
            newHighlight.setHighlight(true);
        updateKeyboardListener(oldHighlight, newHighlight);
        if (highlightChangeListener != null) {
            highlightChangeListener.onChanged(oldHighlight, newHighlight);
        }
        GdxUtils.requestRendering();
    }

    @Override
    public void setHighlightChangeListener(IHighlightChangeListener<BaseActor> listener) {
        this.highlightChangeListener = listener;
    }

    @Override
    public IHighlightChangeListener<BaseActor> getHighlightListener() {
        return highlightChangeListener;
    }

    /**
     * The capture listener reacts to clicks aimed at this actor or any descendant, so the target
     * passed on may be a nested BaseActor rather than the one added here.
     */
    public void addBaseActor(BaseActor actor) {
        actor.addCaptureListener(clickListener);
        addActor(actor);
    }
    private ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Actor target = event.getTarget();
            if (target instanceof BaseActor) {
                clickOnActor((BaseActor) target);
            }
        }
    };

    /**
     * Clicking the focused actor again does nothing. A new actor always takes the focus and the
     * old one is reset, but the highlight only moves if the new actor is highlightable.
     */
    public void clickOnActor(BaseActor sender) {
        if (sender != mouseFocusedActor) {
            if (mouseFocusedActor != null)
                mouseFocusedActor.resetActor();
            mouseFocusedActor = sender;
            if (mouseFocusedActor != null && mouseFocusedActor.isHighlightable())
                changeHighlightActor(mouseFocusedActor, true);
        }
    }
    /**
     * The same Rectangle object that was passed in; updateBox shifts it in place when children are
     * moved.
     */
    private Rectangle cullingRectanle;

    /**
     * Stores the area, hands it to Group, then loads or clears child resources and repositions the
     * back button against it.
     */
    public void setCullingArea(Rectangle cullingArea) {
        cullingRectanle = cullingArea;
        super.setCullingArea(cullingArea);
        clearResource(cullingArea);
        updateBackButtonPosition(cullingArea, backButton);
    }

    public Rectangle getCullingRectangle() {
        return cullingRectanle;
    }

    /**
     * Re-applies the current area, so resources and the back button follow children that have
     * moved.
     */
    public void updateCullingArea() {
        Rectangle c = getCullingArea();
        if(c != null) {
            this.setCullingArea(c);
        }
    }
    
    

    /**
     * Only direct children implementing IResource are touched. The area is widened by 2*ppu on
     * each side, and the overlap test includes the edges. For example, area (100,50,200,100) with
     * ppu 10 gives diff 20, left 80, right 320, bottom 30, top 170; a child at x=310 of width 50
     * overlaps and loads. With a null area nothing is touched.
     */
    public void clearResource(Rectangle cullingArea) {
        SnapshotArray<Actor> children = getChildren();
        Actor[] actors = children.begin();
        if(cullingArea != null) {
            float diff = RalmevelApp.getInstance().getPpu()*2f;
            float cullLeft = cullingArea.x - diff;
            float cullRight = cullingArea.width + cullLeft + 2*diff;
            float cullBottom = cullingArea.y - diff;
            float cullTop = cullingArea.height + cullBottom + 2*diff;
            for (int i = 0, n = children.size; i < n; i++) {
                Actor child = actors[i];
                if(child instanceof IResource) {
                    float cx = child.getX();
                    float cy = child.getY();
                    if(cx <= cullRight && cy <= cullTop && cx + child.getWidth() >= cullLeft && cy + child.getHeight() >= cullBottom) {
                        ((IResource)child).loadResource();
                    } else  {
                        ((IResource)child).clearResource();
                    }
                }
            }
        }
        children.end();
    }
    
    
    /**
     * Returns false if there is no popup. Otherwise the popup is removed, popped from the layout
     * manager if one exists, disposed and forgotten.
     */
    public boolean removePopup() {
        if (popupActor != null) {
            removeActor(popupActor);
            ILayoutManager manager = obtainLayoutManager();
            if(manager != null)
                manager.popLayout(popupActor);
            popupActor.dispose();
            popupActor = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The layout manager learns of the popup before it is added as a child.
     */
    protected void addPopup(BaseGroup popup) {
        removePopup();
        popupActor = popup;
        ILayoutManager manager = obtainLayoutManager();
        if(manager != null)
            manager.push(this, popupActor);
        addActor(popupActor);
    }

    /**
     * Only the focus is cleared; the highlight stays as it is.
     */
    public void resetMouseFocus() {
        if (mouseFocusedActor != null)
            mouseFocusedActor.resetActor();
        mouseFocusedActor = null;
    }

    /**
     * Toggles the visual highlight only; highlightActor and keyboard routing stay unchanged.
     */
    public void enableHighlight(boolean highlight) {
        if (highlightActor != null)
            highlightActor.setHighlight(highlight);
    }

    private FloatBox box;
    /**
     * Bounds cover direct children only, grown by getInterval. With both flags on, the group moves
     * by (minX,minY) and its children by (-minX,-minY), so nothing moves on screen but the bounds
     * now start at the local origin. For example, children spanning x -30..170 move right by 30
     * while the group moves left by 30, and the width becomes max(width, 200).
     */
    public void updateBox() {
        float minX = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        SnapshotArray<Actor> children = getChildren();
        Actor[] actors = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor actor = actors[i];
            float aMinX = actor.getX();
            float aMinY = actor.getY();
            float aMaxX = actor.getX() + actor.getWidth();
            float aMaxY = actor.getY() + actor.getHeight();
            minX = Math.min(minX, aMinX);
            maxX = Math.max(maxX, aMaxX);
            minY = Math.min(minY, aMinY);
            maxY = Math.max(maxY, aMaxY);
            GdxUtils.log("UPDATE_BOX", "x=" + actor.getX() + " y="+actor.getY() + " width="+actor.getWidth()+" height="+actor.getHeight()+" actor="+actor);
            GdxUtils.log("UPDATE_BOX", "minX=" + minX + " minY="+ minY + " maxX=" + maxX + " maxY="+maxY);
        }

        // we do support interval to space to break out the boundaries for some
        // improvement
        float interval = this.getInterval();
        minX -= interval;
        maxX += interval;
        minY -= interval;
        maxY += interval;

        // min = minX, minY and max = maxX, maxY

        // we need to normalize our param
        if(box == null) {
            box = new FloatBox();
        }
        // Records the unshifted, padded bounds.
        box.set(minX, minY, maxX, maxY);

        float cMaxX = getWidth();
        float cMaxY = getHeight();

        float diffX = -minX;
        float diffY = -minY;
        // we need to update our current cullingRectangle
        if (this.cullingRectanle != null) {
            // Keeps the stored culling rectangle in the same local coordinates after children are
            // shifted by diff.
            this.cullingRectanle.x += diffX;
            this.cullingRectanle.y += diffY;
        }
         if(allowMoveWhenUpdatingBox)
             moveBy(minX, minY);
        if(allowMoveChildrenWhenUpdatingBox) {
            // nullX/nullY add up the total shift applied to children across all calls.
            nullX += diffX;
            nullY += diffY;
        }
        if(allowMoveWhenUpdatingBox) {
            setSize(Math.max(cMaxX, maxX - minX), Math.max(cMaxY, maxY - minY));
        }
        else
            setSize(maxX, maxY);

        if(allowMoveChildrenWhenUpdatingBox) {
            // shift children so the box starts at the origin
            for (int i = 0, n = children.size; i < n; i++) {
                Actor actor = actors[i];
                actor.moveBy(diffX, diffY);
            }
        }
        // Runs after the shift, so the move box reflects the new child positions.
        updateMoveBox();
        children.end();
    }

    /**
     * A null value marks the move box as stale; getMoveBox recomputes it on demand.
     */
    private FloatBox moveBox = new FloatBox();
    public FloatBox getMoveBox() {
        if (moveBox == null) {
            updateMoveBox();
        }
        return moveBox;
    }

    public boolean getFixedYInMoveCameraBy() {
        return false;
    }

    public boolean getFixedXInMoveCameraBy() {
        return false;
    }

    public void invalidateMoveBox() {
        this.moveBox = null;
    }

    private Rectangle      top_left        = new Rectangle();
    private Rectangle      top_right        = new Rectangle();
    protected RectBox screen = new RectBox();
    protected RectBox group = new RectBox();
    private Rectangle      bottom_right        = new Rectangle();
    Vector2 centerScreen = new Vector2();
    Vector2 centerCard = new Vector2();
    /**
     * Grows previousBox in place and returns the same object. For a nested Group it first counts
     * the group's own bounds, then moves the box into that group's coordinates, recurses, and
     * moves it back. For example, a child group at (100,50) holding an actor at (10,10) of size 20
     * adds 110..130 by 60..80. Scroll panes count only by their own bounds, not their content.
     */
    static FloatBox getMinMaxBoxFromChildGroup(Group parentActor, FloatBox previousBox) {
        FloatBox box = previousBox;
        SnapshotArray<Actor> children = parentActor.getChildren();
        Actor[] actors = children.begin();
        // we calculate bounding rect
        for (int i = 0, n = children.size; i < n; i++) {
            Actor actor = actors[i];
            float aMinX = actor.getX();
            float aMinY = actor.getY();
            float aMaxX = actor.getX() + actor.getWidth();
            float aMaxY = actor.getY() + actor.getHeight();
            box.minX = Math.min(box.minX, aMinX);
            box.maxX = Math.max(box.maxX, aMaxX);
            box.minY = Math.min(box.minY, aMinY);
            box.maxY = Math.max(box.maxY, aMaxY);
            if(actor instanceof Group && !(actor instanceof ScrollPane) && !(actor instanceof RalmevelScrollPane)) {
                box.minX -= aMinX;
                box.maxX -= aMinX;
                box.minY -= aMinY;
                box.maxY -= aMinY;
                box = getMinMaxBoxFromChildGroup((Group)actor, box);
                box.minX += aMinX;
                box.maxX += aMinX;
                box.minY += aMinY;
                box.maxY += aMinY;
            }
        }
        children.end();
        return box;
    }
    /**
     * Starts from an inverted infinite box so the first actor sets it. It walks the whole child
     * tree in this group's coordinates and pads each side by interval plus getDiffForMoving. The
     * result is written into mvbox. For example, bounds 0..400 with interval 0 and ppu 10 give
     * -20..420.
     */
    protected FloatBox calculateMoveBox(FloatBox mvbox) {
        float minX = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        
        FloatBox floatBox = new FloatBox();
        floatBox.minX = minX;
        floatBox.minY = minY;
        floatBox.maxX = maxX;
        floatBox.maxY = maxY;
        floatBox = getMinMaxBoxFromChildGroup(this, floatBox);
        minX = floatBox.minX;
        minY = floatBox.minY;
        maxX = floatBox.maxX;
        maxY = floatBox.maxY;

        // we do support interval to space to break out the boundaries for some improvement
        float interval = this.getInterval();
        minX -= interval;
        maxX += interval;
        minY -= interval;
        maxY += interval;

        float diff = getDiffForMoving();
        mvbox.set(minX - diff, minY - diff, maxX + diff, maxY + diff);
        return mvbox;
    }

    public void updateMoveBox() {
        // Reuses the existing box object when there is one and allocates only after
        // invalidateMoveBox.
        FloatBox oldMoveBox = moveBox;
        if(oldMoveBox == null) {
            oldMoveBox = new FloatBox();
        }
        FloatBox mvbox = calculateMoveBox(oldMoveBox);
        this.moveBox = mvbox;
        GdxUtils.log(TAG, "moveBox = "+ mvbox.toString());
        GdxUtils.log(TAG, "nullX="+nullX + " nullY="+nullY);
    }

    public float getDiffForMoving() {
        // Two pixels-per-unit, e.g. ppu 16 gives 32.
        return RalmevelApp.getInstance().getPpu()*2f;
    }

    protected float nullX = 0;
    protected float nullY = 0;


    /**
     * Every added actor, including popups and those from addBaseActor, makes the move box stale.
     */
    public void addActor(Actor actor) {
        super.addActor(actor);
        this.invalidateMoveBox();
    }

    @Override
    public boolean onBackButton() {
        return false;
    }

    /**
     * Needs a camera controller once a start actor is set, since it is used without a check. The
     * start actor is highlighted only if moveCamera reports that it moved. Returns false when no
     * start actor is set.
     */
    public boolean moveToStartPosition() {
        if(startHighlightActor != null) {
            ICameraController cameraController = obtainCameraController();
            float x = 0f;
            float y = 0f;
            getInterval();
            GdxUtils.log(TAG, "x="+x+" y="+y);
            boolean moveCamera = cameraController.moveCamera(this, cameraController.getScreenWidth()/2f + x, cameraController.getScreenHeight()/2f + y, RalmevelApp.getInstance().getPpu()*(2/10f));
            if(moveCamera)
                changeHighlightActor(startHighlightActor, true);
            return moveCamera;
        }
        return false;
    }

    /**
     * With no camera controller, the card sits at the actor's position minus interval. Otherwise
     * the view is split into quadrants around the camera centre, and the quadrant holding the
     * actor's origin decides which card edges line up with the actor. For example, camera
     * (500,300) on a 1000x600 screen, actor (700,400) sized 100x50, card 300x200 and interval 0:
     * the actor is top-right, so the card goes to (500,250). The bottom-left quadrant, or no
     * quadrant at all, keeps the default.
     */
    public void setGroupPosition(BaseActor actor, BaseGroup card) {

        float interval = this.getInterval();
        ICameraController cameraController = obtainCameraController();
        if(cameraController == null) {
            card.setPosition(actor.getX() - interval, actor.getY() - interval);
        } else {
            float rectangleWidth = cameraController.getScreenWidth()/2f;
            float rectangleHeight = cameraController.getScreenHeight()/2f;
            Camera camera = cameraController.getCamera();
            float cam_x = camera.position.x;
            float cam_y = camera.position.y;
            top_left.set(cam_x - rectangleWidth, cam_y, rectangleWidth, rectangleHeight);
            top_right.set(cam_x, cam_y, rectangleWidth, rectangleHeight);
            bottom_right.set(cam_x, cam_y - rectangleHeight, rectangleWidth, rectangleHeight);

            float posX = actor.getX() - interval;
            float posY = actor.getY() - interval;

            if(top_left.contains(actor.getX(), actor.getY())) {
                posY = actor.getY() + actor.getHeight() - card.getHeight() + interval;
            } else if(top_right.contains(actor.getX(), actor.getY())) {
                posX = actor.getX() + actor.getWidth() - card.getWidth() + interval;
                posY = actor.getY() + actor.getHeight() - card.getHeight() + interval;
            }else if(bottom_right.contains(actor.getX(), actor.getY())) {
                posX = actor.getX() + actor.getWidth() - card.getWidth() + interval;
            }
            card.setPosition(posX, posY);
            moveCameraToGroup(card);
        }

    }

    /**
     * Needs a camera controller, since it is used without a check. If the card is not fully on
     * screen, the side the card's centre lies on, relative to the screen centre, decides which
     * card edges are aligned to the screen. For example, a screen spanning x 0..1000 and a card
     * spanning 900..1100 lie to the right, so the camera moves by 1100-1000=100.
     */
    public void moveCameraToGroup(BaseGroup card) {
        ICameraController cameraController = obtainCameraController();

        float rectangleWidth = cameraController.getScreenWidth()/2f;
        float rectangleHeight = cameraController.getScreenHeight()/2f;
        Camera camera = cameraController.getCamera();
        float cam_x = camera.position.x;
        float cam_y = camera.position.y;

        group.set(card.getX(), card.getY(), card.getWidth(), card.getHeight());
        screen.set(cam_x - rectangleWidth, cam_y - rectangleHeight, cameraController.getScreenWidth(), cameraController.getScreenHeight());
        if(!screen.contains(group)) {
            screen.getCenter(centerScreen);
            group.getCenter(centerCard);

            float x_diff = centerCard.x - centerScreen.x;
            float y_diff = centerCard.y - centerScreen.y;
            float cam_x_diff;
            float cam_y_diff;
            if(x_diff >= 0 && y_diff >= 0) {
                //TOP RIGHT CORNER
                cam_x_diff = group.getX() + group.getWidth() - screen.getX() - screen.getWidth();
                cam_y_diff = group.getY() + group.getHeight() - screen.getY() - screen.getHeight();
            } else if(x_diff >= 0 && y_diff < 0) {
                //BOTTOM RIGHT CORNER

                cam_x_diff = group.getX() + group.getWidth() - screen.getX() - screen.getWidth();
                cam_y_diff = group.getY() - screen.getY();

            } else if(x_diff <= 0 && y_diff >= 0) {
                //TOP LEFT CORNER
                cam_x_diff = group.getX() -  screen.getX();
                cam_y_diff = group.getY() + group.getHeight() - screen.getY() - screen.getHeight();

            } else {
                //BOTTOM LEFT CORNER
                cam_x_diff = group.getX() -  screen.getX();
                cam_y_diff = group.getY() - screen.getY();

            }
            cameraController.moveCameraBy(cam_x_diff, cam_y_diff, false);

        }
    }

    /**
     * Also highlights it at once, so it must be non-null.
     */
    public void setStartHighlightActor(BaseActor startHighlightActor) {
        this.startHighlightActor = startHighlightActor;
        changeHighlightActor(startHighlightActor, true);
    }

    public BaseActor getStartHighlightActor() {
        return startHighlightActor;
    }

    public BaseActor getHighlightActor() {
        return highlightActor;
    }

    public void bringBackButtonToFront() {
        if(backButton != null) {
            backButton.toFront();
        }
    }

    /**
     * The listener is called after the new button is stored, so getBackButton already returns it.
     */
    public void setBackButton(BaseActor backButton) {
        this.backButton = backButton;
        if(backButtonChanged != null)
            backButtonChanged.onBackButtonChanged(this.backButton);
    }

    public void setBackButtonChangedListener(BackButtonChanged backButtonChanged) {
        this.backButtonChanged = backButtonChanged;
    }

    public void setHomeButton(BaseActor homeButton) {
        this.homeButton = homeButton;
    }

    public BackButtonChanged getBackButtonChangedListener() {
        return backButtonChanged;
    }

    public BaseActor getBackButton() {
        return backButton;
    }

    /**
     * Only on iOS: pins the button at the box's x,y corner, inset by interval, and raises it above
     * its siblings.
     */
    protected void updateBackButtonPosition(Rectangle visibleBox, BaseActor backButton) {
        if(RalmevelApp.isIos() && backButton != null) {
            GdxUtils.log(TAG, "updateBackButtonPosition: x="+visibleBox.getX() + " y=" + visibleBox.getY());
            backButton.setPosition(visibleBox.getX() + this.getInterval(), visibleBox.getY() + this.getInterval());
            backButton.toFront();
        }
    }

    private Vector2 __bhitTmp = new Vector2();

    /**
     * Walks the children from last to first, so the one drawn on top wins, and checks only visible
     * Base children using coordinates local to each. The first non-null hit is returned; otherwise
     * the group's own Base.bhit decides.
     */
    public Base bhit(float x, float y) {
        Vector2 point = __bhitTmp;
        SnapshotArray<Actor> children = getChildren();
        Actor[] childrenArray = children.items;
        for (int i = children.size - 1; i >= 0; i--) {
            Actor child = childrenArray[i];
            if(child instanceof Base && child.isVisible()) {
                child.parentToLocalCoordinates(point.set(x, y));
                Base base = ((Base) child).bhit(point.x, point.y);
                if(base != null) {
                    return base;
                }
            }
        }
        return super.bhit(x, y);
    }

    public interface BackButtonChanged {
        public void onBackButtonChanged(BaseActor backButton);
    }



    /**
     * Removes the child from whatever parent it actually has, falling back to this group, then
     * disposes it and lights the current highlight again.
     */
    public void removeChildGroup(BaseGroup baseGroup) {
        Group parent = baseGroup.getParent();
        if (parent != null) {
            parent.removeActor(baseGroup);
        } else {
            this.removeActor(baseGroup);
        }
        baseGroup.dispose();
        if(highlightActor != null)
            highlightActor.setHighlight(true);
    }

    public void onStartMoving() {
        if(backButton != null && hideBackButtonWhenMoving) {
            backButton.setVisible(false);
        }
    }
    private Rectangle __onStopMovingRect = new Rectangle();

    /**
     * Shows the button again, then rebuilds the visible rectangle from the camera centre minus
     * half the viewport. For example, camera (500,300) with a 1000x600 viewport gives
     * (0,0,1000,600).
     */
    public void onStopMoving() {
        if(backButton != null) {
            backButton.setVisible(true);
        }
        ICameraController controller = obtainCameraController();
        if(controller != null) {
            Camera camera = controller.getCamera();
            __onStopMovingRect.setPosition(camera.position.x - camera.viewportWidth/2f, camera.position.y - camera.viewportHeight/2f);
            __onStopMovingRect.setSize(camera.viewportWidth, camera.viewportHeight);
            updateBackButtonPosition(__onStopMovingRect, backButton);
        }
    }

    /**
     * The home button is raised after the back button, so it ends up above it; then the stage
     * raises its groups.
     */
    public void updateZIndex() {
        if(backButton != null) {
            backButton.toFront();
        }
        if(homeButton != null) {
            homeButton.toFront();
        }
        RalmevelStage stage = getRalmevelStage();
        if(stage != null) {
            stage.groupsToFront();
        }

    }

    /**
     * Default padding of zero, used by the box, positioning and back-button code.
     */
    public float getInterval() {
        return 0;
    }

    public boolean isHideBackButtonWhenMoving() {
        return hideBackButtonWhenMoving;
    }

    public void setHideBackButtonWhenMoving(boolean hideBackButtonWhenMoving) {
        this.hideBackButtonWhenMoving = hideBackButtonWhenMoving;
    }
    private boolean updateCullingAreaMark = false;
    /**
     * Folds repeated requests into one posted runnable. The flag is cleared at the start of the
     * runnable, so a request made during the stage update schedules a new pass.
     */
    protected void runUpdateCullingArea() {
        if(!updateCullingAreaMark) {
            updateCullingAreaMark = true;
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    updateCullingAreaMark = false;
                    RalmevelStage stage = getRalmevelStage();
                    if(stage != null)
                        stage.updateCullingArea();
                }
            });
        }
    }
}
