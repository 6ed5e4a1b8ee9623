/*
 * A toggle button that sets up or cancels a series recording for one schedule on one channel.
 * Triggering it asks the record manager whether a series recording exists for the schedule, then
 * requests either a cancel or an add. While the request runs, the button shows the wait icon and
 * an empty header. The completion calls invalidate, which reads the manager's state again and
 * shows the matching icon with a "cancel" or "setup" header. Add failures open a popup, and a
 * schedule conflict names the clashing record.
 */
package com.ralmevel.cloud.gui.actor.record;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity.Schedule;
import com.galleza.ralmevel.api.impl.errors.RDVRScheduleConflictError;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.BaseGroup;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.RecordSerialControllerActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.record.RecordManager;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;

import org.apache.commons.lang3.StringUtils;

public class RecordSerialControllerActor extends BaseActor {

    private static final long VIRTUAL_RDVR_DEVICE_ID = 34207;
    private static final String LOG_TAG = RecordSerialControllerActor.class.getSimpleName();

    // Fields and properties
    private long channel_lcn_id = -1;
    /**
     * A null schedule hides the actor. hasRecord asks the manager about this schedule.
     */
    private Schedule schedule;
    private RecordManager mManager = RalmevelApp.records();
    private Drawable icon;  // ? OWNED! Disposed by Skin
    private Drawable from_record;  // ? OWNED! Disposed by Skin
    private Drawable to_record;  // ? OWNED! Disposed by Skin
    private Drawable wait;  // ? OWNED! Disposed by Skin
    private float iconX, iconY, iconSize;
    private String headerText;
    private Label.LabelStyle headerStyle = new Label.LabelStyle();

    // Controls
    private Label header;
    private  float ppu;

    // Constructors
    public RecordSerialControllerActor(Skin skin, Schedule schedule, long channelId, float ppu) {
        super(skin, RecordSerialControllerActorStyle.class);
        this.ppu = ppu;
        channel_lcn_id = channelId;
        // The listener and schedule are set before the manager refresh is posted, so the first
        // icon reflects the manager's state at construction. The refresh runs on a later frame.
        initializeController();
        setSchedule(schedule);
        runRecordManagerUpdate();
    }

    private void runRecordManagerUpdate(){
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Refreshes the record manager on the render thread once this actor has been
                // built.
                mManager.prepare(false, true);
            }
        });
    }
    // Inits
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
        if (schedule == null) {   // Should be disabled
            setVisible(false);
        } else {
            setVisible(true);
        }
        // Sets the icon and header from the current record state.
        invalidate();
    }

    private void initializeController() {
        setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                // An existing series recording is cancelled; otherwise one is requested.
                if (hasRecord()) {
                    requestRemoveRecord();
                } else {
                    requestAddRecord();
                }
            }
        });
    }

    // Loaders
    private void showPopupDialog(final long recording_id) {
        // The popup appears only while this actor sits in a BaseGroup. The conflicting record is
        // looked up by id, and its localized title fills the description.
        if(getParent() instanceof BaseGroup) {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Record record = mManager.getRecord(recording_id);
                    final String desc = String.format(tr("record_conflict_desc"), record.getLocalizedTitle(LF.l()));
                    final String header = tr("record_conflict_header");
                    RalmevelApp.getInstance().showPopup(header, desc, 3 );
                }
            });
        }
    }

    // Actor
    @Override
    protected void drawContent(BaseActorStyle style, Batch batch, float parentAlpha) {
        super.drawContent(style, batch, parentAlpha);

        // Drawn as a square with the actor's full height at its bottom-left corner, using the
        // values set in updateContent.
        if (icon != null) {
            icon.draw(batch, iconX, iconY, iconSize, iconSize);
        }

    }

    // Public methods
    public void setIcon(Drawable icon) {
        this.icon = icon;
        // The icon is painted directly in drawContent, so a redraw is enough and no relayout is
        // needed.
        GdxUtils.requestRendering();
    }

    public void setHeaderText(String text) {
        headerText = text;
        // The header label is refilled in updateContent, so a text change goes through postUpdate.
        postUpdate();
    }

    public Drawable getIcon() {
        return icon;
    }

    // Loaders
    @Override
    protected void updateContent(BaseActorStyle style) {
        super.updateContent(style);
        RecordSerialControllerActorStyle cStyle = (RecordSerialControllerActorStyle)style;
        try {
            from_record =  cStyle.from_record;
            to_record = cStyle.to_record;
            wait = cStyle.wait;
            // The font size follows the actor's height.
            headerStyle.font = cStyle.textStyle.getFontForHeight(getHeight());
            headerStyle.fontColor = cStyle.textStyle.fontColor;
            if (header == null) {
                header = new Label(headerText, headerStyle);
                header.setEllipsis(true);
                addActor(header);
            } else {
                header.setStyle(headerStyle);
                header.setText(headerText);
            }
            // The header fills the width inside the indents, one indent up from the bottom, one
            // text line tall.
            float indent = cStyle.getIndent(getWidth(), getHeight());
            header.setPosition(indent, indent);
            header.setSize(getWidth() - indent * 2, cStyle.textStyle.getTextSize(getHeight()));
            iconX = 0;
            iconY = 0;
            iconSize = getHeight();
        } catch (Exception e) {
            GdxUtils.error(LOG_TAG, "updateContent", e);
        }
    }

    // Helpers
    private void invalidate() {
        setRecordImage(hasRecord());
    }

    private boolean hasRecord() {
        return mManager.hasSerialRecord(schedule);
    }

    private void setRecordImage(boolean inRecord) {
        // If no style is available yet, the icon and header are left as they were.
        RecordSerialControllerActorStyle cStyle = (RecordSerialControllerActorStyle)getCurrentSkin();
        if (cStyle != null) {
            if (inRecord) {
                setIcon(cStyle.from_record);
                setHeaderText(tr("cancel"));
            } else {
                setIcon(cStyle.to_record);
                setHeaderText(tr("setup"));
            }
        }
    }

    private void requestAddRecord() {
        // Shows the wait state until the callback runs. The schedule has to be set, since its
        // start and duration are passed to the manager.
        setTemporatyStateImage();
        mManager.requestAddSerialRecordByLcn(channel_lcn_id, schedule.start, schedule.duration, new ResultBoolCompletion() {
            @Override
            public void onCompleted(boolean sync, boolean result, Exception error) {
                // Every outcome ends in invalidate. A conflict names the clashing record, and any
                // other error shows its message or a generic one. A false result with no error
                // shows no popup.
                if (!result || error != null) {
                    // The icon is restored from the manager's record status.
                    invalidate();
                    if (error instanceof RDVRScheduleConflictError){
                        showPopupDialog(((RDVRScheduleConflictError) error).recordId());
                    } else {
                        if (error != null) {
                            String text = error.getLocalizedMessage();
                            if (StringUtils.isEmpty(text)) text = LF.trg("unknown_error");
                            RalmevelApp.getInstance().showPopup(LF.trg("error_header"), text, 5);
                        }
                    }
                } else {
                    // A successful add refreshes the icon from the manager's state.
                    invalidate();
                }
            }
        });
    }

    private void requestRemoveRecord() {
        setTemporatyStateImage();

        // Cancels by schedule. The outcome is not inspected, and the icon is always recomputed
        // from the manager.
        mManager.requestCancelSerialRecord(schedule, new BoolCompletion() {
            @Override
            public void onCompleted(boolean sync, Exception error) {
                invalidate();
            }
        });
    }

    private void setTemporatyStateImage() {
        RecordSerialControllerActorStyle cStyle = (RecordSerialControllerActorStyle) getCurrentSkin();
        if (cStyle != null) {
            setIcon(cStyle.wait);
            setHeaderText("");
        }
    }

    @Override
    public void internalDispose() {
        super.internalDispose();
    }
}
