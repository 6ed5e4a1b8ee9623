/*
 * A scene2d stage that also serves as layout manager, keyboard manager and camera controller for a
 * stack of BaseGroup screens whose bottom entry is the root group set by setMainRootGroup. Key
 * events go first to the optional default scene2d dispatch, then to the current group's listener
 * stack (newest first), then to the current group itself; BACK runs a separate chain that can pop
 * groups. Touch drags beyond two percent of the viewport pan the camera, clamped by a move box,
 * while moveCamera scrolls an actor into view, optionally animating by offsetting the root group.
 * A background timer polls for held keys to send repeats, and a libGDX timer auto-hides a single
 * popup.
 */
package com.ralmevel.cloud.gui.stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.Base;
import com.ralmevel.cloud.gui.actor.base.BaseGroup;
import com.ralmevel.cloud.gui.actor.common.InputActor;
import com.ralmevel.cloud.gui.actor.common.PopupGroup;
import com.ralmevel.cloud.gui.actor.interfaces.IBackButton;
import com.ralmevel.cloud.gui.actor.interfaces.ICameraController;
import com.ralmevel.cloud.gui.actor.interfaces.IKeyboardManagerHolder;
import com.ralmevel.cloud.gui.actor.interfaces.IMoveBox;
import com.ralmevel.cloud.gui.actor.interfaces.ITileHolder;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.gui.interfaces.ILayoutManagerHolder;
import com.ralmevel.cloud.gui.keyboard.IInputConnector;
import com.ralmevel.cloud.gui.keyboard.IKeyboardListener;
import com.ralmevel.cloud.gui.keyboard.IKeyboardManager;
import com.ralmevel.cloud.gui.keyboard.INativeKeyboard;
import com.ralmevel.cloud.gui.utils.FloatBox;
import com.ralmevel.cloud.gui.utils.Size;
import com.ralmevel.cloud.utils.KeyboardObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class RalmevelStage extends Stage implements ILayoutManager, ILayoutManagerHolder, IKeyboardManager, IKeyboardManagerHolder, ICameraController, IMoveBox {

    /**
     * Tag passed to GdxUtils.log by the keyboard request methods.
     */
    private final static String TAG = RalmevelStage.class.getSimpleName();

    /**
     * World-space rectangle the camera currently shows; rebuilt by setCullingArea after each
     * camera change, handed to the root group, and used as the popup's anchor corner.
     */
    private Rectangle cullingArea = new Rectangle();

    /**
     * Platform keyboard taken from the app singleton at construction; when it is null the keyboard
     * requests fall back to libGDX's on-screen keyboard.
     */
    private INativeKeyboard nativeKeyboard;

    /**
     * Screen point where the current touch went down; pan threshold checks always measure from
     * here.
     */
    private int dragStartX, dragStartY;
    /**
     * Reference point for incremental pan deltas; set on touchDown, advanced after each camera
     * move in touchDragged, and overridable through updateGrabStartPos.
     */
    private int dragX0, dragY0;
    /**
     * When set, the next touchUp skips all drag handling, clears scroll focus and delivers a plain
     * touchUp; that touchUp also resets this flag.
     */
    private boolean isNotScroling = false;
    /**
     * Becomes true once the current gesture passes the pan threshold and stays true until the next
     * touchDown; while true, touchUp cancels touch focus instead of delivering a click.
     */
    private boolean dragCompleted;
    private Layout mainLayout;

    private IBackButton backButtonListener;

    /**
     * Lazily filled by getMainScreenSize.
     */
    private Size size;

    /**
     * When true, onInputActivated lifts the stage root; turning it on also subscribes the keyboard
     * observer that drops the root again.
     */
    private boolean moveGroupForInputActor = false;

    /**
     * Copied to every group in the stack and to each new root group.
     */
    private boolean hideBackButtonWhenMoving = true;

    /**
     * When true, every key event is first offered to Stage's own dispatch to the keyboard focus
     * actor, and the custom routing below only runs if that returns false.
     */
    private boolean useDefaultKeyDispatching = false;

    /**
     * Registered only through setMoveGroupForInputActor(true) and removed in dispose; a hidden
     * keyboard puts the root back at the origin, a shown one does nothing here.
     */
    private final KeyboardObserver.Listener keyboardObserver = new KeyboardObserver.Listener() {

        @Override
        public void keyboardShown() {

        }

        @Override
        public void keyboardHidden() {
            // onInputDeactivated ignores its argument, so null is enough.
            onInputDeactivated(null);
        }
    };

    /**
     * libGDX timer whose tasks run on the application's main loop, so the auto-hide touches the
     * scene graph from the render thread.
     */
    private final Timer popupTimer = new Timer();

    /**
     * Auto-hide task of the popup now shown; cancelled when another popup replaces it so the old
     * timeout cannot close the new one.
     */
    private Timer.Task currentPopupTask;

    public RalmevelStage() {
        super();
        nativeKeyboard = RalmevelApp.getInstance().getNativeKeyboard();
        // Must run before anything that touches mainLayout.
        initializeStage();
        Camera camera = getCamera();
        // Pan threshold is two percent of the viewport, e.g. a 1280 by 720 viewport needs more
        // than 25.6 horizontally or 14.4 vertically.
        MIN_DIST_X = camera.viewportWidth * 0.02f;
        MIN_DIST_Y = camera.viewportHeight * 0.02f;
    }

    /**
     * Same setup as the default constructor, but the thresholds come from the camera of the
     * supplied viewport.
     */
    public RalmevelStage(Viewport viewport, Batch batch) {
        super(viewport, batch);
        nativeKeyboard = RalmevelApp.getInstance().getNativeKeyboard();
        initializeStage();
        Camera camera = getCamera();
        MIN_DIST_X = camera.viewportWidth * 0.02f;
        MIN_DIST_Y = camera.viewportHeight * 0.02f;
    }

    /**
     * This listener is the last step of onBackPressed and, with default dispatching, also gets
     * BACK when the scene2d dispatch leaves it unhandled.
     */
    public void setBackButtonListener(IBackButton backButtonListener) {
        this.backButtonListener = backButtonListener;
    }

    /**
     * Does nothing when no popup is shown, which lets both the timeout task and the popup's own
     * close listener call it.
     */
    public void hidePopup() {
        if (mainLayout.popupGroup != null) {
            getRoot().removeActor(mainLayout.popupGroup);
            mainLayout.popupGroup.dispose();
            mainLayout.popupGroup = null;
        }
    }

    /**
     * Order matters: the old popup is removed and its timer cancelled before the new one is
     * stored, anchored at the lower-left corner of the visible area, added to the stage root and
     * scheduled to hide after timeInSec seconds, e.g. 3 hides it three seconds later unless
     * replaced first.
     */
    public void showPopup(PopupGroup group, int timeInSec) {
        hidePopup();
        if (currentPopupTask != null) {
            currentPopupTask.cancel();
        }
        mainLayout.popupGroup = group;
        group.setPosition(cullingArea.x, cullingArea.y);
        group.toFront();
        group.setListener(new PopupGroup.Listener() {
            @Override
            public void closePopup(PopupGroup group) {
                hidePopup();
            }
        });
        // The popup sits directly under the stage root, outside the group stack, so popLayout and
        // back handling never see it; setCullingArea keeps it pinned to the view corner as the
        // camera moves.
        getRoot().addActor(group);
        currentPopupTask = popupTimer.scheduleTask(new Timer.Task() {

            @Override
            public void run() {
                hidePopup();
            }
        }, timeInSec);
    }

    /**
     * Leaves baseGroup and currentGroup null until setMainRootGroup, and starts the key repeat
     * thread that lives until dispose.
     */
    private void initializeStage() {
        mainLayout = new Layout();
        mainLayout.keyboardListeners = new HashMap<BaseGroup, List<IKeyboardListener>>();
        mainLayout.groups = new ArrayList<BaseGroup>();
        initKeyDownRepeater();
    }

    /**
     * Places the camera so the actor's top-left corner lands at the view's top-left; e.g. a corner
     * at stage (100, 900) with an 800 by 600 viewport puts the camera at (500, 600).
     */
    public void moveCameraToLeftTop(Actor actor) {
        vector2.set(0, actor.getHeight());
        actor.localToStageCoordinates(vector2);
        Camera camera = this.getCamera();
        camera.position.x = vector2.x + camera.viewportWidth / 2;
        camera.position.y = vector2.y - camera.viewportHeight / 2;
        camera.update();
        setCullingArea(camera);
        GdxUtils.requestRendering();
    }

    public void setMoveBox(FloatBox floatBox) {
        setMoveBox(floatBox.minX, floatBox.maxX, floatBox.minY, floatBox.maxY);
    }

    /**
     * The bounds are in the root group's local coordinates; both corners are converted to stage
     * coordinates and stored in mMoveFloatBox, which then takes priority in getBoundedBox. Does
     * nothing when there is no root group. E.g. a root at (50, 0) turns x bounds 0..1000 into
     * 50..1050.
     */
    public void setMoveBox(float minX, float maxX, float minY, float maxY) {
        if (mainLayout.baseGroup != null) {
            if (mMoveFloatBox == null) {
                mMoveFloatBox = new FloatBox();
            }
            moveBoxVector.set(minX, minY);
            mainLayout.baseGroup.localToStageCoordinates(moveBoxVector);
            mMoveFloatBox.minX = moveBoxVector.x;
            mMoveFloatBox.minY = moveBoxVector.y;
            moveBoxVector.set(maxX, maxY);
            mainLayout.baseGroup.localToStageCoordinates(moveBoxVector);
            mMoveFloatBox.maxX = moveBoxVector.x;
            mMoveFloatBox.maxY = moveBoxVector.y;
        }
    }

    /**
     * How long a key must stay down after its tracked keyDown before repeats start.
     */
    private long keyRepeatDelay = 300; // in millisecond
    /**
     * Background java.util.Timer thread, cancelled in dispose.
     */
    private java.util.Timer keyRepeaterTimer;

    /**
     * Every 100 ms the timer thread checks the tracked key; once it has been held longer than
     * keyRepeatDelay, it hands a keyRepeated call for the current group to GdxUtils.postRunnable
     * rather than calling the group from the timer thread. A key pressed at time t therefore
     * repeats from the first tick after t + 300 ms, then about every 100 ms while held.
     */
    private void initKeyDownRepeater() {
        keyRepeaterTimer = new java.util.Timer();
        keyRepeaterTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                RalmevelApp ralmevelApp = RalmevelApp.getInstance();
                Calendar calendarNow = ralmevelApp.getCalendar();
                long now_time = calendarNow.getTimeInMillis();
                // Copied to a local so the posted runnable uses the code that was checked, even if
                // keyUp resets lastKeyCode before it runs.
                final int keyCode = lastKeyCode;
                // if key pressed and delay expired
                if (now_time > lastKeyDowTime + keyRepeatDelay
                        && keyCode != -1
                        && Gdx.input.isKeyPressed(keyCode)) {
                    GdxUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The group can be gone by the time the runnable runs, e.g. after
                            // removeGroups.
                            if (mainLayout == null || mainLayout.currentGroup == null) {
                                return;
                            }
                            mainLayout.currentGroup.keyRepeated(keyCode);
                        }
                    });
                }
            }
        }, 100, 100);
    }
    /**
     * Dispatch order is default scene2d handling when enabled, then the current group's listeners
     * from newest to oldest, then the current group; with no current group the character is
     * reported as consumed.
     */
    @Override
    public boolean keyTyped(char character) {
        if (useDefaultKeyDispatching && super.keyTyped(character)) {
            return true;
        }
        for (IKeyboardListener keyboardListener : mainLayout.getCurrentKeyboardListeners()) {
            if (keyboardListener.keyTyped(character)) {
                return true;
            }
        }
        if (mainLayout == null || mainLayout.currentGroup == null) {
            return true;
        }
        return mainLayout.currentGroup.keyTyped(character);
    }

    @Override
    public boolean keyUp(int keyCode) {
        if (useDefaultKeyDispatching && super.keyUp(keyCode)) {
            return true;
        }
        // Releasing the tracked key clears the repeat and dedupe state, which stops repeats and
        // lets the next press of the same key through keyDown.
        if (keyCode == lastKeyCode) {
            lastKeyDowTime = 0;
            lastKeyCode = -1;
        }
        // BACK is handled on keyDown, so its keyUp is consumed without reaching listeners or
        // groups.
        if (keyCode != Keys.BACK) {
            for (IKeyboardListener keyboardListener : mainLayout.getCurrentKeyboardListeners()) {
                if (keyboardListener.keyUp(keyCode)) {
                    return true;
                }
            }
            if (mainLayout == null || mainLayout.currentGroup == null) {
                return true;
            }
            return mainLayout.currentGroup.keyUp(keyCode);
        }
        return true;
    }

    /**
     * These are static, so the repeat and dedupe state is shared by every RalmevelStage instance.
     */
    private static volatile long lastKeyDowTime = 0;
    /**
     * -1 means no key is tracked; keyUp clears it together with lastKeyDowTime.
     */
    private static volatile int lastKeyCode = -1;
    /**
     * BACK goes to onBackPressed and other keys go through the current group's listeners and then
     * the group, after the duplicate filter below.
     */
    @Override
    public boolean keyDown(int keyCode) {
        if (useDefaultKeyDispatching) {
            boolean result = super.keyDown(keyCode);
            // With default dispatching, an unhandled BACK is offered to backButtonListener here;
            // if that also returns false the event continues to the custom route and reaches
            // onBackPressed.
            if (!result && keyCode == Keys.BACK && backButtonListener != null) {
                result = backButtonListener.onBackButton();
            }
            if (result) {
                return true;
            }
        }
        // A second keyDown of the tracked key without a keyUp in between is swallowed unless 5000
        // ms have passed; e.g. A down at 0 and again at 1000 is ignored, again at 6000 is
        // processed. A different key simply becomes the tracked one.
        if (lastKeyDowTime == 0 || System.currentTimeMillis() - lastKeyDowTime >= 5000 || keyCode != lastKeyCode) {
            lastKeyDowTime = System.currentTimeMillis();
            lastKeyCode = keyCode;
        } else {
            return true;
        }
        if (keyCode != Keys.BACK) {
            for (IKeyboardListener keyboardListener : mainLayout.getCurrentKeyboardListeners()) {
                if (keyboardListener.keyDown(keyCode)) {
                    return true;
                }
            }
            if (mainLayout == null || mainLayout.currentGroup == null) {
                return true;
            }
            return mainLayout.currentGroup.keyDown(keyCode);
        } else {
            onBackPressed();
            return true;
        }
    }

    /**
     * Each listener of the current group may claim BACK first; then the current group; if it
     * declines, a pushed group is popped, while the root group is asked to return to its start
     * position. Only when the current group is null, or the root declines both, does
     * backButtonListener get the press.
     */
    public void onBackPressed() {
        List<IKeyboardListener> listeners = mainLayout.getCurrentKeyboardListeners();
        for (IKeyboardListener listener : listeners) {
            if (listener.onBackButton()) {
                return;
            }
        }
        boolean result = false;
        if (mainLayout.currentGroup != null) {
            result = mainLayout.currentGroup.onBackButton();
            if (!result) {
                if (mainLayout.currentGroup != mainLayout.baseGroup) {
                    popLayout(mainLayout.currentGroup);
                    return;
                } else {
                    if (mainLayout.currentGroup.moveToStartPosition()) {
                        return;
                    }
                }
            }
        }
        if (!result && backButtonListener != null) {
            backButtonListener.onBackButton();
        }
    }

    /**
     * Doubles the highlight actor's size over half a second with exp10 easing, e.g. 100 by 50
     * becomes 200 by 100, keeping continuous rendering on until the final run action stops it.
     */
    private void zoomIn() {
        final float durationInSec = 0.5f;
        getCamera();
        Actor actorForAnimation = mainLayout.currentGroup.getHighlightActor();
        actorForAnimation.toFront();
        RalmevelApp.getInstance().startContinuousRendering(actorForAnimation);
        actorForAnimation.setOrigin(actorForAnimation.getWidth() / 2.0f, actorForAnimation.getHeight() / 2.0f);
        float TargetX = actorForAnimation.getWidth() * 2f;
        float TargetY = actorForAnimation.getHeight() * 2f;
        actorForAnimation.addAction(Actions.sequence(
                Actions.sizeTo(TargetX, TargetY, durationInSec, Interpolation.exp10),
                Actions.run(
                        new Runnable() {
                            @Override
                            public void run() {
                                RalmevelApp.getInstance().stopContinuousRendering(actorForAnimation);
                            }
                        })));
    }

    /**
     * Mirror of zoomIn that halves the highlight actor's size, e.g. 200 by 100 becomes 100 by 50.
     */
    private void zoomOut() {
        final float durationInSec = 0.5f;
        Actor actorForAnimation = mainLayout.currentGroup.getHighlightActor();
        actorForAnimation.toFront();
        RalmevelApp.getInstance().startContinuousRendering(actorForAnimation);
        actorForAnimation.setOrigin(actorForAnimation.getWidth() / 2.0f, actorForAnimation.getHeight() / 2.0f);
        float TargetX = actorForAnimation.getWidth() / 2f;
        float TargetY = actorForAnimation.getHeight() / 2f;
        actorForAnimation.addAction(Actions.sequence(
                Actions.sizeTo(TargetX, TargetY, durationInSec, Interpolation.exp10),
                Actions.run(
                        new Runnable() {

                            @Override
                            public void run() {
                                RalmevelApp.getInstance().stopContinuousRendering(actorForAnimation);
                            }
                        })));
    }

    /**
     * Actors get the touch first; when none handles it the root group's mouse focus is reset. The
     * gesture start is recorded either way, so every new touch begins a fresh pan check.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        boolean result = super.touchDown(screenX, screenY, pointer, button);
        if (!result) {
            if (mainLayout.baseGroup != null) {
                mainLayout.baseGroup.resetMouseFocus();
            }
        }
        dragCompleted = false;
        dragStartX = screenX;
        dragStartY = screenY;
        dragX0 = screenX;
        dragY0 = screenY;
        return result;
    }

    /**
     * The root group is told moving stopped on every touchUp before the three cases are split.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (mainLayout.baseGroup != null) {
            mainLayout.baseGroup.onStopMoving();
        }
        if (isNotScroling) {
            isNotScroling = false;
            setScrollFocus(null);
            super.touchUp(screenX, screenY, pointer, button);
        } else {
            // A touch that never crossed the threshold during drag events but ends beyond it moves
            // the camera by the whole offset at once, then delivers a normal touchUp.
            if (!dragCompleted) {
                if (dragEnable && (Math.abs(dragStartX - screenX) > MIN_DIST_X || Math.abs(dragStartY - screenY) > MIN_DIST_Y)) {
                    // Screen y grows downward and world y upward, hence the sign flip; e.g. a
                    // finger going from (500, 300) to (400, 350) moves the camera by (100, 50).
                    moveCameraBy(dragStartX - screenX, -(dragStartY - screenY), true);
                }
                return super.touchUp(screenX, screenY, pointer, button);
            }
            // After a pan the touched actor is released without a click.
            cancelTouchFocus();
        }
        return true;
    }

    private final float MIN_DIST_X;
    private final float MIN_DIST_Y;
    /**
     * When false, drags only reach actors and never pan the camera.
     */
    private boolean dragEnable = true;
    /**
     * When no actor holds scroll focus and panning is on, the stage consumes the drag. The
     * threshold is measured from the touch start but the pan delta from dragX0, which stays at the
     * start until the threshold is first passed, so the first pan step covers the full distance.
     * E.g. with a threshold of 25.6, drags to 10 and 20 pixels move nothing, 30 moves the camera
     * by 30, and a following 35 moves it by 5.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        boolean result = super.touchDragged(screenX, screenY, pointer);
        Actor scrollAmountActor = getScrollFocus();
        if (scrollAmountActor == null) {
            if (dragEnable) {
                int dragDeltaX = (dragX0 - screenX);
                int dragDeltaY = -(dragY0 - screenY);
                boolean oldDragCompleted = dragCompleted;
                dragCompleted = dragCompleted ||
                        Math.abs(dragStartX - screenX) > MIN_DIST_X ||
                        Math.abs(dragStartY - screenY) > MIN_DIST_Y;
                // Fires onStartMoving once per gesture, on the event that first crosses the
                // threshold.
                if (dragCompleted && !oldDragCompleted) {
                    if (mainLayout.baseGroup != null) {
                        mainLayout.baseGroup.onStartMoving();
                    }
                }
                if (dragCompleted) {
                    moveCameraBy(dragDeltaX, dragDeltaY, true);
                    dragX0 = screenX;
                    dragY0 = screenY;
                }
                return true;
            }
        }
        return result;
    }

    public void setNotScroling(boolean b) {
        isNotScroling = b;
    }

    /**
     * Adds the listener at the front of the current group's list so it is consulted before older
     * ones; it belongs to that group and is discarded when the group is popped.
     */
    @Override
    public void pushListener(IKeyboardListener listener) {
        mainLayout.pushListenerToCurrentGroup(listener);
    }

    /**
     * Removes the first matching entry from the current group's list only; a listener pushed while
     * another group was current stays there.
     */
    @Override
    public void popListener(IKeyboardListener listener) {
        mainLayout.popListenerToCurrentGroup(listener);
    }

    @Override
    public void changeListener(IKeyboardListener oldListener, IKeyboardListener newListener) {
        mainLayout.changeListenerForCurrentLayout(oldListener, newListener);
    }

    @Override
    public IKeyboardListener getTopListener() {
        return mainLayout.getTopListener();
    }

    @Override
    public List<IKeyboardListener> getListeners() {
        return mainLayout.getCurrentKeyboardListeners();
    }

    @Override
    public void showKeyboardForActor(Actor actor, KeyboardInfo keyboardInfo) {
        setKeyboardFocus(actor);
        requestKeyboard1(keyboardInfo);
    }

    @Override
    public void requestKeyboard1(KeyboardInfo keyboardInfo) {
        activeKeyboard = null;
        if (nativeKeyboard != null) {
            nativeKeyboard.showKeyboard1(keyboardInfo);
        } else {
            Gdx.input.setOnscreenKeyboardVisible(true);
        }
    }

    /**
     * Connector from the last requestKeyboard2 call; requestKeyboard1 resets it to null.
     */
    private IInputConnector activeKeyboard;

    @Override
    public KeyboardHolder requestKeyboard2(IInputConnector who, KeyboardInfo info) {
        activeKeyboard = who;
        GdxUtils.log(TAG, "requestKeyboard2(" + (who != null ? who.toString() : "") + ", " + info + ")");
        if (who != null) {
            setKeyboardFocus(who.getKeyboardEventActor());
        }
        KeyboardHolder holder = null;
        if (nativeKeyboard != null) {
            holder = nativeKeyboard.showKeyboard2(who, info);
        } else {
            Gdx.input.setOnscreenKeyboardVisible(true);
            holder = new KeyboardHolder() {
                @Override
                public void updateConnectorState() {

                }
                @Override
                public void hide() {
                    Gdx.input.setOnscreenKeyboardVisible(false);
                }
            };
        }
        return holder;
    }

    @Override
    public void freeKeyboard() {
        GdxUtils.log(TAG, "freeKeyboard");
        Gdx.input.setOnscreenKeyboardVisible(false);
    }

    @Override
    public void subscribe(KeyboardObserver.Listener listener) {
        RalmevelApp ralmevelApp = RalmevelApp.getInstance();
        ralmevelApp.keyboardObserver.register(listener);
    }

    @Override
    public void unsubscribe(KeyboardObserver.Listener listener) {
        RalmevelApp ralmevelApp = RalmevelApp.getInstance();
        ralmevelApp.keyboardObserver.unregister(listener);
    }

    /**
     * Builds the view rectangle centred on the camera, e.g. camera (640, 360) with a 1280 by 720
     * viewport gives (0, 0, 1280, 720), then passes it to the root group and re-pins the popup to
     * its corner. Every camera move in this class ends here.
     */
    private void setCullingArea(Camera camera) {
        float x = camera.position.x;
        float y = camera.position.y;
        float width = camera.viewportWidth;
        float height = camera.viewportHeight;
        // Update the culling area.
        cullingArea.set(x - width / 2, y - height / 2, width, height);
        if (mainLayout != null && mainLayout.baseGroup != null) {
            mainLayout.baseGroup.setCullingArea(cullingArea);
        }
        if (mainLayout != null && mainLayout.popupGroup != null) {
            mainLayout.popupGroup.setPosition(cullingArea.x, cullingArea.y);
        }
    }

    @Override
    public void draw() {
        // Nothing, not even the popup, is drawn until a visible root group is set.
        if (mainLayout != null && mainLayout.baseGroup != null && mainLayout.baseGroup.isVisible()) {
            super.draw();
        }
    }

    @Override
    public void pushToNewLayout(BaseGroup baseGroup) {
        throw new UnsupportedOperationException();
    }

    /**
     * The parent is chosen before currentGroup changes, so push(null, g) attaches g under the
     * group that was current; g then becomes the top of the stack and the current group.
     */
    @Override
    public void push(Group parent, BaseGroup baseGroup) {
        Group group = parent != null ? parent : mainLayout.currentGroup;
        mainLayout.groups.add(baseGroup);
        mainLayout.currentGroup = baseGroup;
        group.addActor(baseGroup);
    }

    /**
     * Removes the group from the stack, makes the new top current, has it detach the group and
     * drops the group's listeners. The stack must keep at least one entry; popping the last group
     * makes get(-1) throw IndexOutOfBoundsException.
     */
    @Override
    public void popLayout(BaseGroup baseGroup) {
        mainLayout.groups.remove(baseGroup);
        BaseGroup prevGroup = mainLayout.groups.get(mainLayout.groups.size() - 1);
        prevGroup.removeChildGroup(baseGroup);
        mainLayout.keyboardListeners.remove(baseGroup);
        mainLayout.currentGroup = prevGroup;
    }

    /**
     * Pops groups above baseGroup, stopping early at the root, then drops baseGroup's listeners;
     * baseGroup itself stays on the stack.
     */
    @Override
    public void clearLayout(BaseGroup baseGroup) {
        while (mainLayout.currentGroup != baseGroup && mainLayout.currentGroup != mainLayout.baseGroup) {
            popLayout(mainLayout.currentGroup);
        }
        mainLayout.keyboardListeners.remove(baseGroup);
    }

    @Override
    public ILayoutManager getLayoutManager() {
        return this;
    }

    @Override
    public void setLayoutManager(ILayoutManager layoutManager) {

    }

    @Override
    public ILayoutManager obtainLayoutManager() {
        return this;
    }

    @Override
    public IKeyboardManager getKeyboardManager() {
        return this;
    }

    @Override
    public void setKeyboardManager(IKeyboardManager keyboardManager) {

    }

    @Override
    public IKeyboardManager obtainKeyboardManager() {
        return this;
    }

    public BaseGroup getMainRootGroup() {
        return mainLayout.baseGroup;
    }

    /**
     * Swaps the old root out of the stage, resets the stack to just the new root, makes it
     * current, attaches it and calls onStart last, once it is in the scene graph.
     */
    public void setMainRootGroup(BaseGroup rootGroup) {
        Group root = getRoot();
        root.removeActor(mainLayout.baseGroup);
        rootGroup.setHideBackButtonWhenMoving(hideBackButtonWhenMoving);
        mainLayout.baseGroup = rootGroup;
        mainLayout.currentGroup = rootGroup;
        mainLayout.groups.clear();
        mainLayout.groups.add(rootGroup);
        root.addActor(mainLayout.baseGroup);
        mainLayout.baseGroup.onStart();
    }

    /**
     * Walks the stack from bottom to top, so the top group ends up in front of the others.
     */
    public void groupsToFront() {
        for (BaseGroup group: mainLayout.groups) {
            group.toFront();
        }
    }

    /**
     * Resets the point the next pan delta is measured from.
     */
    public void updateGrabStartPos(int x0, int y0) {
        this.dragX0 = x0;
        this.dragY0 = y0;
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    public boolean isDragEnable() {
        return dragEnable;
    }

    /**
     * Holds the root group, the current group, the popup, the group stack with the root first, and
     * each group's keyboard listeners, where index 0 is the newest listener.
     */
    public static class Layout {
        public BaseGroup baseGroup;
        public BaseGroup currentGroup;
        public BaseGroup popupGroup;
        public List<BaseGroup> groups;
        public Map<BaseGroup, List<IKeyboardListener>> keyboardListeners;

        /**
         * Shared list returned for groups without listeners, so every such caller of getListeners
         * receives this same instance.
         */
        public static List<IKeyboardListener> EMPTY_LIST = new ArrayList<IKeyboardListener>();

        public List<IKeyboardListener> getCurrentKeyboardListeners() {
            List<IKeyboardListener> listeners = keyboardListeners.get(currentGroup);
            if (listeners == null) {
                listeners = EMPTY_LIST;
            }
            return listeners;
        }

        /**
         * Creates the group's list on first use; duplicates are allowed, and since
         * List.remove(Object) removes one entry, a listener pushed twice needs two pops.
         */
        public void pushListener(IKeyboardListener listener, BaseGroup group) {
            List<IKeyboardListener> listeners = keyboardListeners.get(group);
            if (listeners == null) {
                listeners = new ArrayList<IKeyboardListener>();
                keyboardListeners.put(group, listeners);
            }
            listeners.add(0, listener);
        }

        public void pushListenerToCurrentGroup(IKeyboardListener listener) {
            pushListener(listener, currentGroup);
        }

        public void popListenerToCurrentGroup(IKeyboardListener listener) {
            List<IKeyboardListener> listeners = keyboardListeners.get(currentGroup);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
        /**
         * Replaces every identical occurrence in place, so the new listener keeps the old one's
         * priority.
         */
        public void changeListenerForCurrentLayout(IKeyboardListener oldListener, IKeyboardListener newListener) {
            List<IKeyboardListener> listeners = keyboardListeners.get(currentGroup);
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    IKeyboardListener currentListener = listeners.get(i);
                    if (currentListener == oldListener) {
                        listeners.set(i, newListener);
                    }
                }
            }
        }

        /**
         * Returns the newest listener of the current group, or null when it has none.
         */
        public IKeyboardListener getTopListener() {
            List<IKeyboardListener> listeners = keyboardListeners.get(currentGroup);
            return listeners != null && listeners.size() > 0 ? listeners.get(0) : null;
        }
    }

    /**
     * Flag to enable using the moventBox or not
     */
    private boolean enableMoveBox = true;

    /**
     * Move box, this box is used to limit the camera's moving area.
     */
    private FloatBox mMoveFloatBox = null;

    /**
     * Scratch vector for moveCameraToLeftTop.
     */
    private Vector2 vector2 = new Vector2();

    /**
     * Scratch vector for setMoveBox's corner conversions.
     */
    private Vector2 moveBoxVector = new Vector2();

    /**
     * Planned view rectangle in moveCameraBy, used for clamping against the move box.
     */
    private FloatBox cameraRect = new FloatBox();

    public void setEnableMoveBox(boolean enableMoveBox) {
        this.enableMoveBox = enableMoveBox;
    }

    public boolean isEnableMoveBox() {
        return enableMoveBox;
    }

    private final boolean testZoomAnimation = false;

    /**
     * Scratch objects shared by moveCamera, fillCameraRectangle and the Base variant of
     * moveCamera.
     */
    private FloatBox __moveCameraActorBox = new FloatBox();
    private FloatBox __moveCameraBox = new FloatBox();
    private Vector2 __moveCameraActorPos = new Vector2();

    /**
     * Aligns the actor's far edge with the view's edge on the side where the actor lies; e.g. an
     * 800 wide view, an actor from 1000 to 1200 and a camera left of its centre give 1200 - 400 =
     * 800.
     */
    private float updateCameraForX(Camera camera, FloatBox cameraBox, FloatBox actorBox) {
        if (cameraBox.centreX < actorBox.centreX) {
            return actorBox.maxX - camera.viewportWidth / 2f;
        } else {
            return actorBox.minX + camera.viewportWidth / 2f;
        }
    }

    private float updateCameraForY(Camera camera, FloatBox cameraBox, FloatBox actorBox) {
        if (cameraBox.centreY < actorBox.centreY) {
            return actorBox.maxY - camera.viewportWidth / 2f;
        } else {
            return actorBox.minY + camera.viewportWidth / 2f;
        }
    }

    /**
     * Camera target of the running pan animation; non-null only until that animation's final
     * action runs.
     */
    private Vector3 destinationCameraPosition;

    /**
     * When true, moveCamera animates pans through the root group; when false it moves the camera
     * at once.
     */
    private boolean animated = true;

    public void setAnimated(boolean _animated) {
        animated = _animated;
    }

    /**
     * Moves the camera only when the actor's stage box sticks out of the reference box; which axes
     * may change and how the new edge is chosen depend on the bits of state.
     */
    @Override
    public void moveCamera(Actor actor, int state) {
        Camera camera = getCamera();
        Vector3 oldPosition = camera.position.cpy();
        Vector3 newCameraPosition = oldPosition.cpy();

        Vector3 additionalDeltaFor = null;

        // A running animation is first finished instantly: the camera jumps to its target and the
        // root group's pending offset is read and zeroed, to be folded into the new animation.
        if (animated) {
            additionalDeltaFor = prepareCameraAnimation(oldPosition);
        }

        // state is a bit mask of focus flags
        if ((state & 0x40) != 0) {
            // With bit 0x40 the reference box shrinks to the camera centre, so the actor counts as
            // outside unless it spans the centre point; this bit also lengthens the animation to
            // 0.5 s.
            __moveCameraBox.set(oldPosition.x, oldPosition.y, oldPosition.x, oldPosition.y);
        } else {
            __moveCameraBox.set(
                    oldPosition.x - camera.viewportWidth/2,
                    oldPosition.y - camera.viewportHeight/2,
                    oldPosition.x + camera.viewportWidth/2,
                    oldPosition.y + camera.viewportHeight/2);
        }
        __moveCameraActorPos.set(0, 0);
        actor.localToStageCoordinates(__moveCameraActorPos);
        __moveCameraActorBox.set(__moveCameraActorPos.x, __moveCameraActorPos.y, __moveCameraActorPos.x + actor.getWidth(), __moveCameraActorPos.y + actor.getHeight());

        boolean __moveCameraCX_Left = __moveCameraActorBox.minX < __moveCameraBox.minX;
        boolean __moveCameraCY_Top = __moveCameraActorBox.maxY > __moveCameraBox.maxY;
        boolean __moveCameraCX_Right = __moveCameraActorBox.maxX > __moveCameraBox.maxX;
        boolean __moveCameraCY_Bottom = __moveCameraActorBox.minY < __moveCameraBox.minY;

        // The margin comes from the nearest BaseGroup around the actor, or 0 when there is none.
        BaseGroup group = getGroupForActor(actor);
        float interval = 0;
        if (group != null) {
            interval = group.getInterval();
        }
        mainLayout.currentGroup.getInterval();
        if (__moveCameraCX_Left || __moveCameraCX_Right || __moveCameraCY_Top || __moveCameraCY_Bottom) {
            // Bit 0x10 allows horizontal movement; bit 2 or 0x20 aligns the actor's near edge with
            // the view edge plus the margin, otherwise the camera x is set to the actor's left
            // edge.
            if ((state & 0x10) != 0) {
                if ((state & 2) != 0) {
                    if (__moveCameraCX_Left) {
                        // E.g. actor minX 50, margin 10, viewport width 800 gives x 440, so the
                        // view's left edge sits at 40, ten units left of the actor.
                        newCameraPosition.x = __moveCameraActorBox.minX + camera.viewportWidth / 2f - interval;
                    } else if (__moveCameraCX_Right) {
                        newCameraPosition.x = __moveCameraActorBox.maxX - camera.viewportWidth / 2f + interval;
                    }
                } else if ((state & 0x20) != 0) {
                    if (__moveCameraCX_Left) {
                        newCameraPosition.x = __moveCameraActorBox.minX + camera.viewportWidth / 2f - interval;
                    } else if (__moveCameraCX_Right) {
                        // With tiles, the view keeps as many whole tiles as fit and adds the
                        // leftover width; e.g. width 800, ppu 100, margin 10 gives floor(800 /
                        // 111) = 7 tiles, 700 + 80 = 780 used, 20 left, so the camera x becomes
                        // maxX - 400 + 30.
                        float ppu = getPpuForActor(actor);
                        if (ppu != 0) {
                            float screenWidth = __moveCameraBox.maxX - __moveCameraBox.minX;
                            int fullTileCount = (int) Math.floor(screenWidth/(ppu+interval+1));
                            float fullTileSize = (fullTileCount * ppu + (fullTileCount+1) * interval);
                            float restSize = screenWidth - fullTileSize;
                            newCameraPosition.x = __moveCameraActorBox.maxX - camera.viewportWidth / 2f + restSize + interval;
                        } else {
                            newCameraPosition.x = __moveCameraActorBox.maxX - camera.viewportWidth / 2f  - interval;
                        }
                    }
                } else {
                    if (__moveCameraCX_Left || __moveCameraCX_Right) {
                        newCameraPosition.x = __moveCameraActorBox.minX;
                    }
                }
            }
            // Bit 8 allows vertical movement, with the same edge-or-origin choice as the
            // horizontal case.
            if ((state & 8) != 0) {
                if ((state & 2) != 0 || (state & 0x20) != 0) {
                    if (__moveCameraCY_Top) {
                        newCameraPosition.y = __moveCameraActorBox.maxY - camera.viewportHeight / 2f + interval;
                    } else if (__moveCameraCY_Bottom) {
                        newCameraPosition.y = __moveCameraActorBox.minY + camera.viewportHeight / 2f - interval;
                    }
                } else {
                    if (__moveCameraCY_Top || __moveCameraCY_Bottom) {
                        newCameraPosition.y = __moveCameraActorBox.minY;
                    }
                }
            }
        }

        // Exact comparison, so nothing happens unless one coordinate really changed.
        if (oldPosition.x != newCameraPosition.x || oldPosition.y != newCameraPosition.y) {
            if (animated) {
                float duration = 0.2f;
                if ((state & 0x40) != 0) {
                    duration = 0.5f;
                }
                runCameraAnimation(oldPosition, newCameraPosition, additionalDeltaFor, duration);
            } else {
                camera.position.x = newCameraPosition.x;
                camera.position.y = newCameraPosition.y;
                camera.update();
                setCullingArea(camera);
                GdxUtils.requestRendering();
            }
        }
    }

    /**
     * Requires a root group. Returns the root group's current offset, clearing its actions and
     * position, and moves the camera to any pending destination so the interrupted animation ends
     * where it was heading.
     */
    private Vector3 prepareCameraAnimation(Vector3 _oldPosition) {
        Vector3 vector;
        if (destinationCameraPosition != null) {
            vector = destinationCameraPosition.cpy();
        } else {
            vector = _oldPosition;
        }
        Vector3 _additionalDeltaFor = new Vector3();

        Actor actorForAnimation = getMainRootGroup();
        Camera camera = getCamera();

        if (destinationCameraPosition != null) {
            camera.position.x = vector.x;
            camera.position.y = vector.y;
            camera.update();
        }
        actorForAnimation.clearActions();
        _additionalDeltaFor.x = actorForAnimation.getX();
        _additionalDeltaFor.y = actorForAnimation.getY();
        actorForAnimation.setPosition(0, 0);

        return _additionalDeltaFor;
    }

    /**
     * The camera jumps to the target at once, so culling already reflects the final view, while
     * the root group is shifted the opposite way so the screen looks unchanged and then slides
     * back to zero. E.g. a camera going from x 400 to 600 with no pending offset gives deltaX
     * -200: the root starts at +200 and moves to 0.
     */
    private void runCameraAnimation(Vector3 oldPosition, Vector3 newCameraPosition, Vector3 additionalDeltaFor, float durationInSec) {
        Camera camera = getCamera();
        final Actor actorForAnimation = getMainRootGroup();
        // Perform pan animation here
        destinationCameraPosition = newCameraPosition.cpy();
        camera.position.x = newCameraPosition.x;
        camera.position.y = newCameraPosition.y;
        camera.update();
        setCullingArea(camera);
        GdxUtils.requestRendering();

        // Including the interrupted offset keeps the root's x minus the camera's x equal to what
        // was on screen before, so a new pan continues from the visible position without a jump.
        float deltaX = -additionalDeltaFor.x + oldPosition.x - newCameraPosition.x;
        float deltaY = -additionalDeltaFor.y + oldPosition.y - newCameraPosition.y;

        actorForAnimation.setPosition(0, 0);
        actorForAnimation.moveBy(-deltaX, -deltaY);
        // The final action clears the destination, stops continuous rendering, zeroes the root
        // offset and refreshes culling.
        actorForAnimation.addAction(Actions.sequence(
                Actions.moveBy(deltaX, deltaY, durationInSec, Interpolation.exp10),
                Actions.run(
                        new Runnable() {
                            @Override
                            public void run() {
                                destinationCameraPosition = null;
                                RalmevelApp.getInstance().stopContinuousRendering(actorForAnimation);
                                actorForAnimation.setPosition(0, 0);
                                Camera camera = getCamera();
                                camera.update();
                                setCullingArea(camera);
                                GdxUtils.requestRendering();
                            }
                        })));
        RalmevelApp.getInstance().startContinuousRendering(actorForAnimation);
    }

    @Override
    public void moveCameraToPos(float x, float y) {
        Camera camera = getCamera();
        float diffX = x - camera.position.x;
        float diffY = y - camera.position.y;
        moveCameraBy(diffX, diffY, true);
    }

    @Override
    public void moveCameraToPosX(float x) {
        Camera camera = getCamera();
        float diffX = x - camera.position.x;
        moveCameraBy(diffX, 0, true);
    }

    /**
     * Without a move box, or with respestMoveBox or enableMoveBox off, the camera moves by the
     * full delta.
     */
    @Override
    public void moveCameraBy(float dragDeltaX, float dragDeltaY, boolean respestMoveBox) {
        Camera camera = getCamera();
        float tx = getCamera().position.x + dragDeltaX;
        float ty = getCamera().position.y + dragDeltaY;
        cameraRect.set(tx - camera.viewportWidth / 2, ty - camera.viewportHeight / 2, camera.viewportWidth / 2 + tx,
                camera.viewportHeight / 2 + ty);

        // With a box, each axis moves only in the delta's direction and stops where the view edge
        // meets the box. Any change larger than half the ppu is dropped, clamped or not; e.g. ppu
        // 64 allows 32. Camera x 500, width 800, delta -50 and box minX 80 give 480; box minX 200
        // would give 600, so the camera stays at 500.
        if (enableMoveBox && respestMoveBox) {
            // Apply box if box != null
            FloatBox moveFloatBox = getBoundedBox();
            if (moveFloatBox != null) {
                // Assign new position for camera
                float maximumDelta = RalmevelApp.getInstance().getPpu()/2;
                float planingDeltaX = 0;
                float previousPositionX = camera.position.x;
                // Axes the root group marks as fixed keep their position.
                if (getFixedXInMoveCameraBy()) {
                    camera.position.x = camera.position.x;
                } else if (dragDeltaX < 0) {
                    camera.position.x =
                            Math.max(cameraRect.minX, moveFloatBox.minX) + cameraRect.getHalfWidth();
                    planingDeltaX = Math.abs(camera.position.x - previousPositionX);
                } else if (dragDeltaX > 0) {
                    camera.position.x =
                            Math.min(cameraRect.maxX, moveFloatBox.maxX) - cameraRect.getHalfWidth();
                    planingDeltaX = Math.abs(camera.position.x - previousPositionX);
                } else {
                    camera.position.x = camera.position.x;
                }
                if (planingDeltaX > maximumDelta) {
                    camera.position.x = previousPositionX;
                }

                float planingDeltaY = 0;
                float previousPositionY = camera.position.y;
                if (getFixedYInMoveCameraBy()) {
                    camera.position.y = camera.position.y;
                } else if (dragDeltaY < 0) {
                    camera.position.y =
                            Math.max(cameraRect.minY, moveFloatBox.minY) + cameraRect.getHalfHeight();
                    planingDeltaY = Math.abs(camera.position.y - previousPositionY);
                } else if (dragDeltaY > 0) {
                    camera.position.y =
                            Math.min(cameraRect.maxY, moveFloatBox.maxY) - cameraRect.getHalfHeight();
                    planingDeltaY = Math.abs(camera.position.y - previousPositionY);
                } else {
                    camera.position.y = camera.position.y;
                }
                if (planingDeltaY > maximumDelta) {
                    camera.position.y = previousPositionY;
                }

                camera.update();
                setCullingArea(camera);
                return;
            }
        }

        camera.position.x = tx;
        camera.position.y = ty;
        camera.update();
        setCullingArea(camera);
    }

    /**
     * Without a root group neither axis is fixed.
     */
    private boolean getFixedYInMoveCameraBy() {
        return mainLayout.baseGroup != null ? mainLayout.baseGroup.getFixedYInMoveCameraBy() : false;
    }

    private boolean getFixedXInMoveCameraBy() {
        return mainLayout.baseGroup != null ? mainLayout.baseGroup.getFixedXInMoveCameraBy() : false;
    }

    /**
     * Centres the camera on a point given in the base's local coordinates, ignoring the move box;
     * returns false without moving when both axes are already within eps.
     */
    @Override
    public boolean moveCamera(Base base, float centerX, float centerY, float eps) {
        __moveCameraActorPos.set(centerX, centerY);
        base.localToStageCoordinates(__moveCameraActorPos);
        Camera camera = getCamera();
        float interval = 0f;
        if (Math.abs(camera.position.x - __moveCameraActorPos.x) < eps && Math.abs(camera.position.y - __moveCameraActorPos.y) < eps) {
            return false;
        }
        camera.position.x = __moveCameraActorPos.x - interval;
        camera.position.y = __moveCameraActorPos.y - interval;
        camera.update();
        setCullingArea(camera);
        GdxUtils.requestRendering();
        return true;
    }

    /**
     * Expresses the visible area in the base's local coordinates: the camera centre is converted
     * and the viewport size is applied around it unchanged.
     */
    @Override
    public void fillCameraRectangle(Base base, FloatBox rect) {
        Camera camera = getCamera();
        __moveCameraActorPos.set(camera.position.x, camera.position.y);
        base.stageToLocalCoordinates(__moveCameraActorPos);
        rect.set(
                __moveCameraActorPos.x - camera.viewportWidth/2,
                __moveCameraActorPos.y - camera.viewportHeight/2,
                __moveCameraActorPos.x + camera.viewportWidth/2,
                __moveCameraActorPos.y + camera.viewportHeight/2);
    }

    /**
     * The start position puts the view's lower-left at the world origin; returns false when the
     * camera is exactly there already.
     */
    public boolean moveCameraToStartPos() {
        Camera camera = getCamera();
        if (Float.compare(camera.position.x, camera.viewportWidth / 2.0f) == 0
                && Float.compare(camera.position.y, camera.viewportHeight / 2.0f) == 0) {
            return false;
        }
        camera.position.x = camera.viewportWidth / 2.0f;
        camera.position.y = camera.viewportHeight / 2.0f;
        camera.update();
        setCullingArea(camera);
        GdxUtils.requestRendering();
        return true;
    }

    @Override
    public Camera getCamera() {
        return super.getCamera();
    }

    @Override
    public float getScreenHeight() {
        return getCamera().viewportHeight;
    }

    @Override
    public float getScreenWidth() {
        return getCamera().viewportWidth;
    }

    public void moveToStartPos() {
        mainLayout.currentGroup.moveToStartPosition();
    }

    /**
     * Pops every group above the root before resetting the root's position.
     */
    public void moveToStartPosForBase() {
        while (mainLayout.currentGroup != mainLayout.baseGroup) {
            popLayout(mainLayout.currentGroup);
        }
        mainLayout.currentGroup.moveToStartPosition();
    }

    /**
     * Disposes every group on the stack and empties it; baseGroup and the listener map are left
     * unchanged.
     */
    public void removeGroups() {
        if (mainLayout != null && mainLayout.groups != null) {
            for (BaseGroup g : mainLayout.groups) {
                g.dispose();
            }
            this.mainLayout.currentGroup = null;
            this.mainLayout.groups.clear();
        }
    }

    /**
     * Timers stop before groups are disposed so no repeat or popup task runs against disposed
     * groups.
     */
    @Override
    public void dispose() {
        keyRepeaterTimer.cancel();
        popupTimer.clear();
        popupTimer.stop();
        unsubscribe(keyboardObserver);
        removeGroups();
        super.dispose();
    }

    /**
     * Returns the actor itself when it is a BaseGroup, otherwise the nearest BaseGroup ancestor,
     * or null when there is none.
     */
    private BaseGroup getGroupForActor(Actor actor) {
        if (!(actor instanceof BaseGroup)) {
            Actor currentActor = actor;
            while (currentActor != null) {
                if (currentActor instanceof BaseGroup) {
                    return (BaseGroup) currentActor;
                }
                currentActor = currentActor.getParent();
            }
            return null;
        } else {
            return (BaseGroup) actor;
        }
    }


    private BaseGroup getGroupForBase(Base base) {
        // A Base that is itself a BaseGroup is its own group; any other Base reports its group.
        return base instanceof BaseGroup ? (BaseGroup)base : base.getBaseGroup();
    }

    /**
     * The actor is not used: the ppu comes from the current group when it is an ITileHolder, and 0
     * otherwise, which moveCamera treats as no tile grid.
     */
    private float getPpuForActor(Actor actor) {
        return mainLayout.currentGroup instanceof ITileHolder ? ((ITileHolder)mainLayout.currentGroup).getPpu() : 0;
    }

    /**
     * Cached on the first call, so later window resizes do not change the returned size.
     */
    public Size getMainScreenSize() {
        if (size == null) {
            size = new Size(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
        return size;
    }

    /**
     * A box set through setMoveBox wins over the root group's own move box; null means no bounds.
     */
    @Override
    public FloatBox getBoundedBox() {
        return mMoveFloatBox != null ? mMoveFloatBox :
                mainLayout.baseGroup != null ? mainLayout.baseGroup.getMoveBox() : null;
    }

    /**
     * Turning the flag off leaves the observer registered; dispose unregisters it.
     */
    public void setMoveGroupForInputActor(boolean moveGroupForInputActor) {
        this.moveGroupForInputActor = moveGroupForInputActor;
        if (moveGroupForInputActor) {
            subscribe(keyboardObserver);
        }
    }

    public boolean isMoveGroupForInputActor() {
        return moveGroupForInputActor;
    }

    /**
     * for move group to top
     */
    public void onInputActivated(InputActor actor) {
        // Shifts the whole stage root up by half the back-buffer height in pixels, e.g. 960 for a
        // 1920 pixel tall screen.
        if (moveGroupForInputActor) {
            getRoot().setPosition(0, Gdx.graphics.getHeight() / 2);
        }
    }

    /**
     * Resets the root regardless of moveGroupForInputActor.
     */
    public void onInputDeactivated(InputActor actor) {
        getRoot().setPosition(0, 0);
    }

    @Override
    public void updateCullingArea() {
        setCullingArea(getCamera());
    }

    public boolean isHideBackButtonWhenMoving() {
        return hideBackButtonWhenMoving;
    }

    /**
     * Also pushes the new value to every group already on the stack.
     */
    public void setHideBackButtonWhenMoving(boolean hideBackButtonWhenMoving) {
        this.hideBackButtonWhenMoving = hideBackButtonWhenMoving;
        for (BaseGroup group: mainLayout.groups) {
            group.setHideBackButtonWhenMoving(hideBackButtonWhenMoving);
        }
    }

    /**
     * Ppu and viewport size from the previous onResize; NaN until the first call, which only
     * records them.
     */
    private float oldPpu = Float.NaN;
    private float oldWidth = Float.NaN;
    private float oldHeight = Float.NaN;
    /**
     * Keeps the view's lower-left corner at the same spot measured in ppu units; e.g. old ppu 64,
     * width 800, camera x 656 gives 4 units, and a new ppu 96 with width 1200 gives 4 * 96 + 600 =
     * 984. The camera is not updated here.
     */
    public void onResize (int newWidth, int newHeight) {
        RalmevelApp ralmevelApp = RalmevelApp.getInstance();
        float newPpu = ralmevelApp.getPpu();
        if (!Float.isNaN(oldPpu) && oldWidth != Float.NaN && oldHeight != Float.NaN) {
            Camera camera = getCamera();
            float xpos = (camera.position.x - oldWidth / 2) / oldPpu;
            float ypos = (camera.position.y - oldHeight / 2) / oldPpu;
            camera.position.x = xpos * newPpu + newWidth / 2;
            camera.position.y = ypos * newPpu + newHeight / 2;
        }
        oldPpu = newPpu;
        oldWidth = newWidth;
        oldHeight = newHeight;
    }

    public boolean isUseDefaultKeyDispatching() {
        return useDefaultKeyDispatching;
    }

    /**
     * See useDefaultKeyDispatching for how this changes key routing.
     */
    public void setUseDefaultKeyDispatching(boolean useDefaultKeyDispatching) {
        this.useDefaultKeyDispatching = useDefaultKeyDispatching;
    }
}
