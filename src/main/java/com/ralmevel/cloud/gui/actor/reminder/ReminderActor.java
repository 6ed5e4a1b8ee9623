/*
 * Shows one reminder as a tile with its channel name, programme title, start date and start time,
 * plus a reminder icon and a catch-up icon. updateContent creates the four labels and two images
 * on its first call and reuses them afterwards; on every call it refills the texts from the
 * reminder and lays everything out again from the current size and style. The public setters and
 * visibility toggles work on those children, so they may only be called after updateContent has
 * run at least once.
 */
package com.ralmevel.cloud.gui.actor.reminder;

import com.galleza.ralmevel.api.entity.Reminder;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.ReminderActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;
import com.ralmevel.cloud.utils.TimeUtils;

import ua.com.integer.dde.ui.builder.LabelBuilder;

public class ReminderActor extends BaseActor {

    private Label mChannelNameLabel, mProgramNameLabel, mDateLabel, mTimeLabel;
    private Image mRemImage, mCatchupImage;
    /**
     * May be null; then updateContent leaves the label texts as they are, and the setters below
     * are the only way to fill them.
     */
    private Reminder reminder;

    public ReminderActor(Skin skin, Reminder reminder) {
        super(skin, ReminderActorStyle.class);
        this.reminder = reminder;

    }

    /**
     * Every label uses the style's font at the height-derived size and truncates with an ellipsis,
     * so long channel or programme names never overflow their row.
     */
    private Label createLabel(TextStyle style, float fontSize) {
        return new LabelBuilder().kernel(RalmevelApp.getInstance()).font(style.fontName, (int) fontSize).setEllipsis(true).result();
    }

    @Override
    protected void updateContent(BaseActorStyle skin) {
        super.updateContent(skin);
        final ReminderActorStyle style = (ReminderActorStyle) skin;
        float sizeFont = style.textStyle.getTextSize(getHeight());
        float iconSize = style.getIconSize(getWidth(), getHeight());

        // Each child is created only when still null, so repeated layout passes keep one instance
        // of each instead of stacking duplicates.
        if (mProgramNameLabel == null) {
            mProgramNameLabel = createLabel(style.textStyle, sizeFont);
            addActor(mProgramNameLabel);
        }
        if (mChannelNameLabel == null) {
            mChannelNameLabel = createLabel(style.textStyle, sizeFont);
            addActor(mChannelNameLabel);
        }
        if (mDateLabel == null) {
            mDateLabel = createLabel(style.textStyle, sizeFont);
            addActor(mDateLabel);
        }
        if (mTimeLabel == null) {
            mTimeLabel = createLabel(style.textStyle, sizeFont);
            addActor(mTimeLabel);
        }
        if (mCatchupImage == null) {
            mCatchupImage = new Image();
            mCatchupImage.setDrawable(style.cat);
            addActor(mCatchupImage);
        }
        if (mRemImage == null) {
            mRemImage = new Image();
            mRemImage.setDrawable(style.rem);
            addActor(mRemImage);
        }

        // Texts are re-read from the reminder on each pass, which overwrites anything set earlier
        // through setDate, setTime, setChannelName or setProgramName.
        if (reminder != null) {

            mChannelNameLabel.setText(reminder.channel_title);
            mProgramNameLabel.setText(reminder.title);
            mDateLabel.setText(TimeUtils.timeToString(reminder.start, "dd MMM, EE"));
            mTimeLabel.setText(TimeUtils.timeToString(reminder.start, TimeUtils.getCommonTimeFormatHoursMinutes()));
        }
        
        final float indent = style.getIndent(getWidth(), getHeight());
        final float ppu = getHeight();
        final float height = getHeight();
        final float width = getWidth();
        // Baseline for the text column, one row of 1.2 font heights plus the indent below the top
        // edge. With height 100, font 10 and indent 5 this gives stepY 83, so the date sits at y
        // 73, time at 63, channel at 53 and programme at 43, while both icons sit at y 85.
        final float stepY = ppu - 1.2f * sizeFont - indent;
        
        mRemImage.setPosition(indent, height - sizeFont - indent);
        mRemImage.setSize(iconSize, iconSize);
        
        mCatchupImage.setPosition(sizeFont + indent, height - sizeFont - indent);
        mCatchupImage.setSize(iconSize, iconSize);

        mDateLabel.setPosition(indent, stepY - sizeFont);
        // Every label is as wide as the tile minus a tenth of the tile height on each side.
        mDateLabel.setSize(width - 2 * ppu * 0.1f, sizeFont);
        
        mTimeLabel.setSize(width - 2 * ppu * 0.1f, sizeFont);
        mTimeLabel.setPosition(indent, stepY - 2 * sizeFont);

        mChannelNameLabel.setSize(width - 2 * ppu * 0.1f, sizeFont);
        mChannelNameLabel.setPosition(indent, stepY - 3 * sizeFont);

        mProgramNameLabel.setSize(width - 2 * ppu * 0.1f, sizeFont);
        mProgramNameLabel.setPosition(indent, stepY - 4 * sizeFont);
        // Runs on every layout pass, so a catch-up icon shown through hasRecord(true) is hidden
        // again by the next updateContent.
        mCatchupImage.setVisible(false);
    }

    public void hasReminder(boolean hasReminder) {
        mRemImage.setVisible(hasReminder);
    }

    public void hasRecord(boolean hasRecord) {
        mCatchupImage.setVisible(hasRecord);
    }
    
    public void setDate(String date){
    	mDateLabel.setText(date);
    }

    public void setTime(String time){
    	mTimeLabel.setText(time);
    }
    
    public void setChannelName(String channelName){
    	mChannelNameLabel.setText(channelName);
    }
    
    public void setProgramName(String programName){
    	mProgramNameLabel.setText(programName);
    }

	public Reminder getReminder() {
		return reminder;
	}
    
	
}
