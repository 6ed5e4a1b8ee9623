/*
 * Draws a full-width bar one ppu tall at the top of the stage, with a header path, a clock and a
 * spinning load indicator, and slides it out of view after a quiet period. Header edits, icon
 * toggles and load stops call onDataChanged, which moves the bar back into place and restarts a
 * three-second countdown to the hide slide; while the status icon still has actions, the countdown
 * keeps restarting. Load state arrives from the API observable through update, which hands the
 * work to the render thread. updateContent builds the child images and labels once and lays them
 * out again on every call.
 */
package com.ralmevel.cloud.gui.actor;

import com.galleza.ralmevel.api.ApiFacade;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.StatusBarStyle;
import com.ralmevel.cloud.gui.actor.utils.ActorUtils;
import com.ralmevel.cloud.gui.actor.utils.ExtTimerTask;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;

public class StatusBarActor extends BaseActor implements Observer {

    private static final String BASE_HEADER = "Cloud OTT";

    private Image cloud;

    private Image status;

    private Image find;

    private Image shadowImage;

    private Timer timer;
    private float stageH, stageW;

    private Image parent;

    private Image lock;

    private Label.LabelStyle textStyle;

    private Label header;

    private Label time;

    private String headerText = "";

    /**
     * Breadcrumb entries joined into the header after BASE_HEADER; each entry is prefixed by " /
     * ", so ["TV", "News"] shows "Cloud OTT / TV / News".
     */
    private ArrayList<String> headerTextStack = new ArrayList<String>();

    /**
     * Objects that have asked for the spinner; they are recorded here, but the spinner state
     * itself is driven by isAnimationStarted.
     */
    private Set<Object> loaderTaskHolders = new HashSet<Object>();

    private boolean isAnimationStarted = false;

    /**
     * The pending delay-then-hide sequence, kept so that a newer plan can remove it before adding
     * its own; it is null when nothing is pending.
     */
    private Action previousAnimationAction = null;

    /**
     * Resting position at the top of the stage; the hide slide moves the bar up from here by its
     * own height, and the appearance move returns it here.
     */
    private float initYPosition = 0, initXPosition = 0;

    /**
     * updateSize must run before updateContent, because the layout reads getWidth, getHeight and
     * stageW; the observer is registered last, once the status image exists.
     */
    public StatusBarActor(Skin skin, float stageW, float stageH) {
        super(skin, StatusBarStyle.class);
        setShowBackground(false);
        updateSize(stageW, stageH);
        updateContent(getCurrentSkin());
        ApiFacade.api().registerLoadObservable(this);
    }

    /**
     * Height is one ppu and width is the stage width, so for a 1280x720 stage with ppu 64 the bar
     * sits at y = 656; the bar is then shown and a hide is scheduled.
     */
    public void updateSize(float stageW, float stageH) {
        this.stageW = stageW;
        this.stageH = stageH;
        setSize(stageW, RalmevelApp.getInstance().getPpu());
        initYPosition = stageH - getHeight();
        initXPosition = 0;
        setPosition(initXPosition, initYPosition);
        runAppearenseAnimation();
        planHideAnimation();
    }

    private void onDataChanged() {
        runAppearenseAnimation();
        planHideAnimation();
    }

    /**
     * The bar always reports itself as enabled, and setDisabled ignores its argument.
     */
    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public void setDisabled(boolean disabled) {
    }

    /**
     * Continuous rendering is started here so that the slide is drawn; the appearance sequence
     * stops it again when the move ends.
     */
    public void showStatusBar() {

        // Activate continuous rendering for this actor
        RalmevelApp.getInstance().startContinuousRendering(this);
        runAppearenseAnimation();

        cancelHideAnimation();
        planHideAnimation();
    }

    /**
     * Moves the bar back to its resting position over 0.3 s with exp10 easing, so it also undoes a
     * hide slide that is finished or still running.
     */
    private void runAppearenseAnimation() {
        final Actor actor = this;
        ActorUtils.addExceptionSafeAction(this, Actions.sequence(//
                Actions.moveTo(initXPosition, initYPosition, 0.3f, Interpolation.exp10), //
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        RalmevelApp.getInstance().stopContinuousRendering(actor);
                    }
                })//
        ));
    }

    private void cancelHideAnimation() {
        if (previousAnimationAction != null) {
            removeAction(previousAnimationAction);
            previousAnimationAction = null;
        }
    }

    /**
     * Cancelling first keeps a single pending hide, so each call restarts the full three-second
     * wait instead of stacking timers.
     */
    private void planHideAnimation() {
        float delay = 3;

        cancelHideAnimation();
        final Actor actor = this;

        previousAnimationAction = Actions.sequence(//
                Actions.delay(delay), //
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        previousAnimationAction = null;
                        // A running spinner keeps actions on status, so the bar stays visible and
                        // the check repeats every three seconds until loading stops.
                        if (status.getActions().size != 0) {
                            planHideAnimation();
                        } else {
                            // Slide the bar up out of view on the render thread
                            GdxUtils.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    ActorUtils.addExceptionSafeAction(actor, Actions.sequence(//
                                            Actions.moveBy(0, actor.getHeight(), 2, Interpolation.exp10), //
                                            Actions.run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RalmevelApp.getInstance().stopContinuousRendering(actor);
                                                }
                                            })//
                                    ));
                                }
                            });
                        }
                    }

                }));

        // At construction this is scheduled before updateContent creates status, so the delayed
        // check relies on status existing three seconds later.
        ActorUtils.addExceptionSafeAction(this, previousAnimationAction);
    }

    /**
     * Children are created only on the first call; later calls just restyle them, set their text
     * again and lay them out for the current size and skin.
     */
    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);
        StatusBarStyle style = (StatusBarStyle) skin;
        float iconSize = style.getIconSize();

        float ppu = RalmevelApp.getInstance().getPpu();

        float indent = style.getIndent(getWidth(), getHeight());
        if (textStyle == null) {
            textStyle = new Label.LabelStyle();
        }

        // One LabelStyle is shared by the header and clock labels, so both take the font picked
        // for the bar height.
        textStyle.font = style.headerStyle.getFontForHeight(getHeight());
        textStyle.fontColor = style.headerStyle.fontColor;

        //    wrap logo slike
        if (cloud == null) {
            cloud = new Image(new TextureRegionDrawable(RalmevelApp.getInstance().getRegion("interface", "logo")));
            addActor(cloud);
        }
        //	wrap ikone refresh slike
        if (status == null) {
            status = new Image(new TextureRegionDrawable(RalmevelApp.getInstance().getRegion("interface", "status")));
            status.setVisible(false);
            addActor(status);
        }

        if (parent == null) {
            parent = new Image(new TextureRegionDrawable(RalmevelApp.getInstance().getRegion("interface", "parent")));
            addActor(parent);
        }

        if (lock == null) {
            lock = new Image(new TextureRegionDrawable(RalmevelApp.getInstance().getRegion("interface", "paketi")));
            addActor(lock);
        }
        if (find == null) {
            find = new Image(new TextureRegionDrawable(RalmevelApp.getInstance().getRegion("interface", "setting")));
            addActor(find);
        }

        if (header == null) {
            header = new Label(BASE_HEADER, textStyle);
            header.setEllipsis(true);
            addActor(header);
        } else {
            header.setStyle(textStyle);
            header.setText(BASE_HEADER + headerText);
        }

        if (time == null) {
            time = new Label(TimeUtils.currentTime(TimeUtils.getStatusBarTimeFormat()), textStyle);
            time.setEllipsis(true);
            addActor(time);
        } else {
            time.setStyle(textStyle);
            time.setText(TimeUtils.currentTime(TimeUtils.getStatusBarTimeFormat()));
        }


        cloud.setSize(iconSize, iconSize);
        status.setSize(iconSize, iconSize);
        status.setOrigin(status.getWidth() / 2, status.getHeight() / 2);
        parent.setSize(iconSize, iconSize);
        lock.setSize(iconSize, iconSize);
        find.setSize(iconSize, iconSize);
        // The header and clock each get a fixed width of three ppu; setEllipsis truncates longer
        // text to that width.
        header.setSize(3 * ppu, iconSize);
        time.setSize(ppu * 3, iconSize);
        time.setAlignment(Align.right);
        // wrap background slike (shadow ispod wrap-a)
        if (shadowImage == null) {
            shadowImage = new Image(RalmevelApp.getInstance().getStatusBarBackground());
            addActor(shadowImage);
        }

        shadowImage.setSize(getWidth(), getHeight() * 1.1f);
        shadowImage.setPosition(0, 0);

        cloud.setPosition(indent, getHeight() - iconSize);
        // The status icon is right-aligned inside the first ppu of the bar: with ppu 64 and
        // iconSize 40 it sits at x = 24, while cloud sits at x = indent.
        status.setPosition(ppu - iconSize, getHeight() - iconSize);
        parent.setPosition(2 * indent + ppu, getHeight() - iconSize);
        lock.setPosition(2 * indent + ppu + iconSize, getHeight() - iconSize);

        // In landscape the header leaves room after the parent and lock icons (indent 8, ppu 64
        // gives x = 152); in portrait it starts at the parent icon's x (72).
        if (stageW > stageH) {
            header.setPosition(3 * indent + 2 * ppu, getHeight() - iconSize);
        } else {
            header.setPosition(2 * indent + ppu, getHeight() - iconSize);
        }

        // Both right-side items are measured from stageW, not from getWidth, so they depend on
        // updateSize having stored the stage width.
        time.setPosition(stageW - indent - time.getWidth(), getHeight() - iconSize);
        find.setPosition(stageW - indent - iconSize, getHeight() - iconSize);
        // The old Timer is cancelled before a new one is made, so relayouts do not leave extra
        // clock threads running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        startUpdateTime();
        parent.setVisible(RalmevelApp.parent().isEnabled());

        // These four icons end up hidden after every relayout, whatever setParentControl or
        // setLock set before.
        cloud.setVisible(false);
        parent.setVisible(false);
        lock.setVisible(false);
        find.setVisible(false);

    }

    public void setParentControl(boolean set) {
        parent.setVisible(set);
        onDataChanged();
    }

    public void setLock(boolean set) {
        lock.setVisible(set);
        onDataChanged();
    }

    /**
     * The rotation is added only when no spinner is running, so repeated starts do not stack
     * rotations; each call still shows the bar and restarts the hide countdown.
     */
    public void startLoadAnimation(Object who) {
        loaderTaskHolders.add(who);
        if (!isAnimationStarted) {
            status.setVisible(true);
            // Rotates the icon by minus 360 degrees each second, forever, until stopLoadAnimation
            // clears its actions.
            ActorUtils.addExceptionSafeAction(status, Actions.forever(Actions.rotateBy(-360, 1)));
            isAnimationStarted = true;
            RalmevelApp.getInstance().startContinuousRendering(status);
        }
        showStatusBar();
    }

    /**
     * Clears the rotation and resets the angle to zero on every call, then lets the hide countdown
     * run again.
     */
    public void stopLoadAnimation(Object who) {
        loaderTaskHolders.remove(who);
        status.setVisible(false);
        status.clearActions();
        status.setRotation(0);
        isAnimationStarted = false;
        RalmevelApp.getInstance().stopContinuousRendering(status);
        onDataChanged();
    }

    /**
     * The stored text is appended to BASE_HEADER; relayouts build the header text again from
     * headerText.
     */
    public void setHeader(String text) {
        headerText = text;
        header.setText(BASE_HEADER + text);
        GdxUtils.requestRendering();
        onDataChanged();
    }

    /**
     * Shows the breadcrumb with a time appended, without adding the time to the stack: stack
     * ["TV"] and "20:00" give "Cloud OTT / TV / 20:00".
     */
    public void setEpgTime(String time) {
        StringBuilder newHeader = new StringBuilder();

        boolean first = BASE_HEADER.equals("");

        for (String text : headerTextStack) {
            newHeader.append(first ? "" : " / ");
            newHeader.append(text);
            first = false;
        }
        newHeader.append(" / ");
        newHeader.append(time);
        setHeader(newHeader.toString());
        onDataChanged();
    }


    /**
     * After clear the loop has nothing to join, so the header drops back to BASE_HEADER alone.
     */
    public void resetHeader() {
        headerTextStack.clear();

        boolean first = BASE_HEADER.equals("");

        StringBuilder newHeader = new StringBuilder();

        for (String text : headerTextStack) {
            newHeader.append(first ? "" : " / ");
            newHeader.append(text);
            first = false;
        }
        setHeader(newHeader.toString());
        onDataChanged();
    }

    public void addToHeader(String text) {
        headerTextStack.add(text);

        boolean first = BASE_HEADER.equals("");

        StringBuilder newHeader = new StringBuilder();

        for (String s : headerTextStack) {
            newHeader.append(first ? "" : " / ");
            newHeader.append(s);
            first = false;
        }

        setHeader(newHeader.toString());

        onDataChanged();
    }

    /**
     * Pops the last breadcrumb and rebuilds the header; with ["TV", "News"] it shows "Cloud OTT /
     * TV". An empty stack leaves the header text as it was.
     */
    public void onBack() {
        if (headerTextStack != null && headerTextStack.size() > 0) {
            headerTextStack.remove(headerTextStack.size() - 1);

            StringBuilder newHeader = new StringBuilder();

            for (String text : headerTextStack) {
                newHeader.append(" / ");
                newHeader.append(text);
            }

            setHeader(newHeader.toString());
        }
        stopLoadAnimation(null);
        onDataChanged();
    }

    /**
     * The first clock refresh comes one minute after scheduling, then one every minute; until then
     * the label keeps the time set by updateContent.
     */
    private void startUpdateTime() {
        timer.scheduleAtFixedRate(new UpdateTimerTask(this), 60000, 60000);
    }

    private static class UpdateTimerTask extends ExtTimerTask<StatusBarActor> {
        public UpdateTimerTask(StatusBarActor val) {
            super(val);
        }

        @Override
        protected void action(StatusBarActor val) {
            val.time.setText(TimeUtils.currentTime(TimeUtils.getStatusBarTimeFormat()));
        }
    }

    /**
     * Drops the last breadcrumb from the stack and shows the translation of "settings" as the only
     * entry in the header.
     */
    public void translateHeader() {
        if (headerTextStack.size() != 0) {
            headerTextStack.remove(headerTextStack.size() - 1);
        }
        setHeader(" / " + tr("settings"));
        onDataChanged();
    }

    /**
     * The clock Timer is cancelled here so that its thread does not keep updating a disposed
     * label.
     */
    @Override
    public void internalDispose() {

        if (timer != null) {
            timer.cancel();
        }
        super.internalDispose();
    }

    /**
     * The data is cast to Boolean, true meaning loading has started; a non-Boolean value throws
     * here, before anything is posted.
     */
    @Override
    public void update(Observable observable, final Object data) {
        final boolean run = (Boolean) data;

        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (run && !isAnimationStarted) {
                    // Inside the Runnable, this is the Runnable itself, so it is the object
                    // recorded as the spinner's holder.
                    startLoadAnimation(this);
                } else if (!run) {
                    stopLoadAnimation(this);
                }
            }
        });
    }
}
