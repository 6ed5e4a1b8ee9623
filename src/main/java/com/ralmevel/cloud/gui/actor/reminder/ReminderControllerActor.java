/*
 * Toggle button for a schedule entry: a tap asks the reminder manager to add a reminder when none
 * exists and to remove it otherwise, then shows the wait icon with an empty header. The actor
 * observes the manager, and each notification rereads hasReminder() to pick the cancel or setup
 * icon and header text. updateContent places the header label and sizes the icon to a square of
 * the actor's height at its origin, and drawContent paints that icon after the base content.
 * internalDispose stops observing the manager.
 */
package com.ralmevel.cloud.gui.actor.reminder;

import com.galleza.ralmevel.api.entity.Schedule;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.ReminderControllerActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.ReminderManager;

import java.util.Observable;
import java.util.Observer;

/**
 * Button that sets or cancels a reminder for a schedule entry.
 */
public class ReminderControllerActor extends BaseActor implements Observer {

    private static final String LOG_TAG = ReminderControllerActor.class.getSimpleName();
    private Schedule schedule;
    private float iconX;
    private float iconY;
    private float iconSize;

    private Drawable icon;
    private String headerText;

    private Label header;
    /**
     * One style instance is reused on every layout pass; its font and colour are refreshed from
     * the skin each time.
     */
    private Label.LabelStyle headerStyle = new Label.LabelStyle();

    private ReminderManager mManager = RalmevelApp.reminders();
    
    public ReminderControllerActor(Skin skin, Schedule schedule) {
        super(skin, ReminderControllerActorStyle.class);

        initializeController();
        // Runs after the listener is installed, so the first invalidate already reflects the
        // manager's state for this schedule.
        setSchedule(schedule);
    }

    /**
     * Sets the schedule entry; the actor is hidden when it is null.
     * 
     * @param schedule
     *            the schedule entry
     */
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
        if (schedule == null) {
            setVisible(false);
        } else {
            setVisible(true);
        }
        // Icon and header are only chosen when a skin style is available; otherwise they stay
        // unset until the next manager notification or setSchedule call.
        invalidate();
    }

    private void initializeController() {
    	mManager.addObserver(this);
        setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                // The state is read at tap time, so a second tap while waiting uses whatever the
                // manager reports then.
                if (hasReminder()) {
                    requestRemoveReminder();
                } else {
                    requestAddReminder();
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == mManager) {
            // Any manager change, not only one about this schedule, refreshes the icon and header.
            invalidate();
        } 
    }

    @Override
    protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
        super.drawContent(skin, batch, parentAlpha);
        if (icon != null) {
            icon.draw(batch, iconX, iconY, iconSize, iconSize);
        }
    }

    /**
     * @param icon
     *            the icon to set
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
        GdxUtils.requestRendering();
    }

    /**
     * @return the icon
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * @param headerText
     *            the headerText to set
     */
    public void setHeaderText(String headerText) {
        this.headerText = headerText;
        // The label only takes the new text in updateContent, which sets it on every pass.
        postUpdate();
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);
        ReminderControllerActorStyle style = (ReminderControllerActorStyle) skin;

        // Any failure while resolving fonts or laying out is logged and the layout pass ends
        // early, leaving the header as it was.
        try {
            headerStyle.font = style.textStyle.getFontForHeight(getHeight());
            headerStyle.fontColor = style.textStyle.fontColor;

            if (header == null) {
                header = new Label(headerText, headerStyle);
                header.setEllipsis(true);
                addActor(header);
            } else {
                header.setStyle(headerStyle);
                header.setText(headerText);
            }

            float indent = style.getIndent(getWidth(), getHeight());
            header.setPosition(indent, indent);
            header.setSize(getWidth() - 2 * indent, style.textStyle.getTextSize(getHeight()));

            iconX = 0;
            iconY = 0;
            // The icon is a square as tall as the actor, anchored at its bottom-left corner.
            iconSize = getHeight();
        } catch (Exception e) {
            GdxUtils.error(LOG_TAG, "updateContent", e);
        }
    }

    private void invalidate() {
        setReminderImage(hasReminder());
    }

    private boolean hasReminder() {
        return mManager.hasReminder(schedule);
    }

    private void setReminderImage(boolean hasReminder) {
    	ReminderControllerActorStyle style = (ReminderControllerActorStyle) getCurrentSkin();
        if (style != null) {
            if (hasReminder) {
                setIcon(style.from_reminder);
                setHeaderText(tr("cancel"));
            } else {
                setIcon(style.to_reminder);
                setHeaderText(tr("setup"));
            }
        }
    }

    void setTemporatyStateImage() {
    	ReminderControllerActorStyle style = (ReminderControllerActorStyle) getCurrentSkin();
        if (style != null) {
            setIcon(style.wait);
            setHeaderText("");
        }
    }

    private void requestAddReminder() {
    	mManager.requestAddReminder(schedule);
        // The wait icon with an empty header stays until the manager notifies observers and
        // invalidate picks the final state.
        setTemporatyStateImage();
    }

    private void requestRemoveReminder() {
    	mManager.requestRemoveReminder(schedule);
        setTemporatyStateImage();
    }

    @Override
    public void internalDispose() {
    	// Removes this actor from the manager's observers so notifications stop once it is
    	// disposed.
    	mManager.deleteObserver(this);
        super.internalDispose();
    }
}
