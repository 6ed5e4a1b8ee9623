/*
 * Works as a toggle button that schedules or cancels the recording of one schedule entry on a
 * channel given by lcn. The icon and header follow the record manager's three-valued state: true
 * shows the cancel state, false shows setup, and null shows a wait icon with no text. Triggering
 * removes an existing record or adds a new one. The button shows the wait state while a request is
 * pending and then takes its state from the manager again. The constructor posts a manager prepare
 * to the render thread so the state can be filled in.
 */
package com.ralmevel.cloud.gui.actor.record;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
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
import com.ralmevel.cloud.gui.actor.skin2.RecordControllerActorStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.record.RecordManager;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.managers.utils.ResultBoolCompletion;

import org.apache.commons.lang3.StringUtils;

public class RecordControllerActor extends BaseActor {

	private static final String LOG_TAG = RecordControllerActor.class.getSimpleName();
    private float ppu;
    
    private Drawable icon;
    private float iconX, iconY;
    private float iconSize;

    private Schedule schedule;

    private Label header;
    private String headerText;

    private long channel_lcn_id = -1;
    private static final long VIRTUAL_RDVR_DEVICE_ID = 34207;

    private Drawable from_record;
    private Drawable to_record;
    private Drawable wait;

    private final RecordManager mManager = RalmevelApp.records();
    private final ApiFacade apiFacade = ApiFacade.api();

    private Label.LabelStyle headerStyle = new Label.LabelStyle();
    
    public RecordControllerActor(Skin skin, Schedule schedule, long lcn, float ppu) {
        super(skin, RecordControllerActorStyle.class);
        this.ppu = ppu;
        
        channel_lcn_id = lcn;

        initializeController();
        
        // setSchedule runs after the trigger listener is installed, and it both sets visibility
        // and refreshes the icon.
        setSchedule(schedule);
        runRecordManagerUpdate();
    }

    private void runRecordManagerUpdate() {
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                mManager.prepare(false, true);
            }
        });
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;

        // Without a schedule the actor is hidden, so it cannot be triggered to add a record that
        // has no start or duration.
        if (schedule == null) {
            setVisible(false);
        } else {
            setVisible(true);
        }

        invalidate();
    }

    private void initializeController() {
        this.setOnTriggeredListener(new ITriggerable.TriggerListener<BaseActor>() {
            @Override
            public void onTriggered(BaseActor sender) {
                if (hasRecord()) {
                    requestRemoveRecord();
                } else {
                    requestAddRecord();
                }
            }
        });
    }

    private void showPopupDialog(final long recording_id) {
	    // The conflict popup is shown only when the actor sits in a BaseGroup. It is posted to the
	    // render thread, where the conflicting record is looked up by id and its title goes into
	    // the description.
	    if (getParent() instanceof BaseGroup) {
	        GdxUtils.postRunnable(new Runnable() {
                
                @Override
                public void run() {
                    BaseGroup parent = (BaseGroup)getParent();
                    float x = getX();
                    float y = getY();
                    Record record = mManager.getRecord(recording_id);
                    String description = String.format(tr("record_conflict_desc"), record.getLocalizedTitle(LF.l()));
                    RalmevelApp.getInstance().showPopup(tr("record_conflict_header"), description, 3);
                }
            });
  
	    }
    }
    
    @Override
    protected void drawContent(BaseActorStyle skin, Batch batch, float parentAlpha) {
        super.drawContent(skin, batch, parentAlpha);
        if (icon != null) {
            icon.draw(batch, iconX, iconY, iconSize, iconSize);
        }
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        GdxUtils.requestRendering();
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
        // The text is stored and applied to the header label during updateContent.
        postUpdate();
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);
        RecordControllerActorStyle recordTrackerActorStyle = (RecordControllerActorStyle) skin;

        try {
            this.from_record = recordTrackerActorStyle.from_record;
            this.to_record = recordTrackerActorStyle.to_record;
            this.wait = recordTrackerActorStyle.wait;
            
            this.headerStyle.font = recordTrackerActorStyle.textStyle.getFontForHeight(getHeight());
            this.headerStyle.fontColor = recordTrackerActorStyle.textStyle.fontColor;            

            if (this.header == null) {
                this.header = new Label(headerText, headerStyle);
                this.header.setEllipsis(true);
                addActor(this.header);
            } else {
                this.header.setStyle(headerStyle);
                this.header.setText(headerText);
            }
            // The header sits at the indent and is as wide as the actor minus two indents. The
            // icon fills a square as tall as the actor at its bottom-left corner.
            float indent = recordTrackerActorStyle.getIndent(getWidth(), getHeight());
            this.header.setPosition(indent, indent);
            this.header.setSize(getWidth() - 2 * indent, recordTrackerActorStyle.textStyle.getTextSize(getHeight()));

            this.iconX = 0;
            this.iconY = 0;
            this.iconSize = getHeight();

        } catch (Exception e) {
            GdxUtils.error(LOG_TAG, "updateContent", e);
        }
    }

    private void invalidate() {
        if (schedule!=null) {
            setRecordImage( mManager.hasRecordState(schedule) );
        }
    }

    private boolean hasRecord() {
        Boolean hasRecord = mManager.hasRecordState(schedule);
        // An unknown (null) state counts as no record, so triggering while the state is pending
        // sends an add request.
        return hasRecord!=null && hasRecord;
    }
    
    private void setRecordImage(Boolean hasReminder) {
        RecordControllerActorStyle style = (RecordControllerActorStyle)getCurrentSkin();
        // Without a current style nothing changes, so the icon and header stay as they were until
        // a style is available.
        if (style!=null) {
	        if (hasReminder!=null) {
	            if (hasReminder) {
	                setIcon(style.from_record);
	                setHeaderText(tr("cancel"));
	            } else {
	                setIcon(style.to_record);
	                setHeaderText(tr("setup"));
	            }
	        } else {
	            setIcon(style.wait);
	            setHeaderText("");
	        }
        }
    }

    private void requestAddRecord() {
        /* Add record for lcn, start, duration */
        mManager.requestAddRecordByLcn(channel_lcn_id, schedule.start, schedule.duration, new ResultBoolCompletion() {
            @Override
            public void onCompleted(boolean result, boolean successful, Exception e) {
                // Success needs both the flag and a null exception. On a conflict or other error
                // the icon is restored from the manager's record status.
                if (!(successful && e == null)) {
                    invalidate();
                }
                if (successful && e == null) {
                    setRecordImage(true);
                } else if (e instanceof RDVRScheduleConflictError) {
                    showPopupDialog(((RDVRScheduleConflictError) e).recordId());
                } else if (e!=null) {
                	String errorText = e.getLocalizedMessage();
                	if (StringUtils.isEmpty(errorText)) {
                		errorText = LF.trg("unknown_error");
                	}
                	RalmevelApp.getInstance().showPopup(LF.trg("error_header"), errorText, 5);
                }
            }
        });
        
        // The wait icon is shown while the add request is pending.
        setRecordImage(null);
    }

    private void requestRemoveRecord() {
        /* Remove record for the schedule */
        setRecordImage(null);
        // The completion ignores the outcome and just refreshes from the manager's state, which
        // shows whether the cancel took effect.
        mManager.requestCancelRecord(schedule, new BoolCompletion() {
            @Override
            public void onCompleted(boolean result, Exception e) {
                invalidate();
            }
        });

    }

    @Override
    public void internalDispose() {
        super.internalDispose();
    }
}
