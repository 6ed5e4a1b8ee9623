/*
 * Shows one recording as a tile with its program and episode titles, date, time, a record-status
 * icon and the channel logo. prepareFont fills the display strings and preloads glyphs for each
 * one in its text style. updateContent then rebuilds those strings, creates the labels and images
 * on its first call and reuses them later, and places everything relative to the actor's height.
 * The channel logo URL is looked up lazily through the data manager. hasReminder and hasCatchup
 * only toggle visibility, so they need updateContent to have run first.
 */
package com.ralmevel.cloud.gui.actor.record;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity.Resource;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.common.ImageActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.RecordActorStyle;
import com.ralmevel.cloud.utils.TimeUtils;

import org.apache.commons.lang3.StringUtils;

public class RecordActor extends BaseActor {

	private Label mProgramNameLabel;
	private Label mEpisodeNameLabel;
	private Label mTimeLabel;

	private Label mDateLabel;

	private Label mDateTimeLabel;

	private ImageActor mChannelImage;

	/**
	 * Stays null until a tile resource is found, which marks the logo as not yet resolved. If the
	 * data manager returns an empty string it is still non-null, so no further lookup happens.
	 */
	private String channelImageUrl = null;

	/**
	 * Taken from the resource together with the URL and handed to the image actor alongside it.
	 */
	private long channelImageUpdateTime;

	private Image mRecImage;
	private Image mCatchupImage;

	private Record record;

	public RecordActor(Skin skin, Record record) {
		super(skin, RecordActorStyle.class);
		this.record = record;
	}

	/**
	 * With an EPG program, the record's own title becomes the episode line and the program's title
	 * becomes the bold first line. Without one, the record's title moves to the first line and the
	 * episode is empty. A null record blanks all five strings, so the labels show nothing and the
	 * fonts are loaded for empty text.
	 */
	private void updateValuesString() {
		if (record != null) {
			if (record.epg_program!=null) {
				episodName = record.getLocalizedTitle(LF.l());
				programName = record.epg_program.getLocalizedTitle(LF.l());
			} else {
				episodName = "";
				programName = record.getLocalizedTitle(LF.l());
			}
			timeString = TimeUtils.timeToString(record.schedule_time, TimeUtils.getCommonTimeFormatHoursMinutes());
			// The date is formatted twice: the long form for the date label and the short form for
			// the combined time-and-date label.
			dateString = TimeUtils.timeToString(record.schedule_time, "dd MMM, EE");
			shortDateString = TimeUtils.timeToString(record.schedule_time, "dd MMM");
		} else {
			programName = "";
			episodName = "";
			timeString = "";
			dateString = "";
			shortDateString = "";
		}
	}

	@Override
	protected void prepareFont(BaseActorStyle skin) {
		super.prepareFont(skin);
		// The strings must be built before the glyph loads below, since the fonts are prepared for
		// exactly this text.
		updateValuesString();
		RecordActorStyle style = (RecordActorStyle) skin;
		FontStorage fontStorage = getFontStorage();
		fontStorage.loadFontForString(timeString, style.textStyle);
		fontStorage.loadFontForString(dateString, style.textStyle);
		fontStorage.loadFontForString(shortDateString, style.textStyle);
		fontStorage.loadFontForString(programName, style.textBoldStyle);
		fontStorage.loadFontForString(episodName, style.textStyle);
	}

	private String episodName;
	private String programName;
	private String timeString;
	private String dateString;
	private String shortDateString;
	
	@Override
	protected void updateContent(BaseActorStyle skin) {
		super.updateContent(skin);
		// The strings are rebuilt because the localized titles may have changed since prepareFont.
		updateValuesString();
		RecordActorStyle style = (RecordActorStyle) skin;

		float sizeFont = style.textStyle.getTextSize(getHeight());
		float iconSize = style.getIconSize(getWidth(), getHeight());
		
		FontStorage storage = getFontStorage();
		
		// The two style objects are shared and reused on every call. Each existing label gets
		// setStyle again, so a changed font or color reaches it.
		defaultStyle.fontColor = style.textStyle.fontColor;
		defaultStyle.font = storage.getFont(style.textStyle);
		boldStyle.fontColor = style.textBoldStyle.fontColor;
		boldStyle.font = storage.getFont(style.textBoldStyle);
		
		if (mProgramNameLabel == null) {
			mProgramNameLabel = new Label(programName, boldStyle);
			mProgramNameLabel.setEllipsis(true);
			addActor(mProgramNameLabel);
		} else {
			mProgramNameLabel.setText(programName);
			mProgramNameLabel.setStyle(boldStyle);
		}

		if (mEpisodeNameLabel == null) {
			mEpisodeNameLabel = new Label(episodName, defaultStyle);
			mEpisodeNameLabel.setEllipsis(true);	
			addActor(mEpisodeNameLabel);
		} else {
			mEpisodeNameLabel.setStyle(defaultStyle);
			mEpisodeNameLabel.setText(episodName);
		}

		if (mDateLabel == null) {
			mDateLabel = new Label(dateString, defaultStyle);
			mDateLabel.setEllipsis(true);
			addActor(mDateLabel);
		} else {
			mDateLabel.setStyle(defaultStyle);
			mDateLabel.setText(dateString);
		}

		if (mTimeLabel == null) {
			mTimeLabel = new Label(timeString, defaultStyle);
			mTimeLabel.setEllipsis(true);
			addActor(mTimeLabel);
		} else {
			mTimeLabel.setStyle(defaultStyle);
			mTimeLabel.setText(timeString);
		}

		if (mDateTimeLabel == null) {
			mDateTimeLabel = new Label(timeString + " " + shortDateString, defaultStyle);
			mDateTimeLabel.setEllipsis(true);
			addActor(mDateTimeLabel);
		} else {
			mDateTimeLabel.setStyle(defaultStyle);
			mDateTimeLabel.setText(timeString + " " + shortDateString);
		}

		if (mCatchupImage == null) {
			mCatchupImage = new Image();
			mCatchupImage.setDrawable(style.cat);
			addActor(mCatchupImage);
		}
		mCatchupImage.layout();
		
		// The red or black record icon is chosen only when the image is created. Later calls keep
		// that drawable even if the record finishes afterwards.
		if (mRecImage == null) {
			mRecImage = new Image();
			Drawable drawable = record != null && record.isFinished() ? style.rec_black : style.rec; 
			mRecImage.setDrawable(drawable);
			addActor(mRecImage);
		}
		mRecImage.layout();

		updateChannelImage();

		// The episode line is shown only for series programs. For other records it stays hidden
		// but still takes its row.
		this.mEpisodeNameLabel.setVisible(record != null && record.epg_program != null && record.epg_program.is_series);

		float ppu = getHeight();

		float indent = style.getIndent(getWidth(), getHeight());
		// stepY is the baseline for the text rows. For example, with height 100, sizeFont 10 and
		// indent 5, stepY = 100 - 12 - 5 = 83, so the program row sits at 73, the episode at 63,
		// the date at 53, the time at 43 and the hidden combined label at 33.
		float stepY = ppu - sizeFont*1.2f - indent;
		this.mRecImage.setSize(1.5f*iconSize, iconSize);
		// The record icon is 1.5 icons wide and sits near the top-left corner. The channel logo is
		// a 2×2-icon square aligned to the right edge minus the indent.
		this.mRecImage.setPosition(indent, getHeight() - sizeFont - indent + 0.5f*iconSize);
		this.mChannelImage.setSize(2 * iconSize, 2*iconSize);
		this.mChannelImage.setPosition(getWidth() - indent - 2*iconSize, getHeight() - sizeFont - indent );
		
		this.mCatchupImage.setSize(iconSize, iconSize);
		// The x position uses the width just set, so it equals iconSize + indent.
		this.mCatchupImage.setPosition(mCatchupImage.getWidth() + indent, getHeight() - sizeFont - indent );
		
		// Each label is as wide as the actor minus 20% of its height. Ellipsis trims longer text.
		this.mDateLabel.setSize(getWidth() - 2 * ppu * 0.1f, sizeFont);
		this.mDateLabel.setPosition(indent, stepY - 3 * sizeFont);
		this.mTimeLabel.setSize(getWidth() - 2 * ppu * 0.1f, sizeFont);
		this.mTimeLabel.setPosition(indent, stepY - 4 * sizeFont);
		this.mDateTimeLabel.setSize(getWidth() - 2 * ppu * 0.1f, sizeFont);
		this.mDateTimeLabel.setPosition(indent, stepY - 5 * sizeFont);

		// Date and time are shown on separate lines; the combined label stays hidden
		this.mDateTimeLabel.setVisible(false);
		this.mTimeLabel.setVisible(true);
		this.mDateLabel.setVisible(true);

		float deltaForTitles = 0F;

		this.mProgramNameLabel.setSize(getWidth() - 2 * ppu * 0.1f, sizeFont);
		this.mProgramNameLabel.setPosition(indent, stepY - 1 * sizeFont + deltaForTitles);
		this.mEpisodeNameLabel.setSize(getWidth() - 2 * ppu * 0.1f, sizeFont);
		this.mEpisodeNameLabel.setPosition(indent, stepY - 2 * sizeFont + deltaForTitles);

		// The catchup icon is hidden on every layout pass, so a caller must call hasCatchup(true)
		// again after each update.
		this.mCatchupImage.setVisible(false);
	}

	private final Label.LabelStyle defaultStyle = new Label.LabelStyle();
	private final Label.LabelStyle boldStyle = new Label.LabelStyle();

	/**
	 * The URL is resolved lazily and stays null while the channel or its tile resource is missing,
	 * so it is retried on the next call. The image URL is applied when the actor is first created,
	 * or when it is resolved later.
	 */
	private void updateChannelImage() {

		// A lookup that finds no channel or no tile resource leaves channelImageUrl null, so the
		// next updateContent tries again.
		if (channelImageUrl == null && record != null) {
			Channel channel = RalmevelApp.getDataManager().getChannelsList().getChannelById(record.channel_id);
			if (channel != null) {
				Resource resource = channel.getTilePictureResource();
				if (resource != null) {
					channelImageUrl = RalmevelApp.getDataManager().getImageURL(resource, 128, 128, Resource.Scale.NONE);
					channelImageUpdateTime = resource.last_update_time;
					if (mChannelImage != null && !StringUtils.isEmpty(channelImageUrl)) {
						mChannelImage.setImageUrl(channelImageUrl, channelImageUpdateTime);
					}
				}
			}
		}

		// On creation the image actor gets any URL already resolved above. The earlier branch
		// covers the case where the actor already existed when the URL was found.
		if (mChannelImage == null) {
			mChannelImage = new ImageActor(skin);
			mChannelImage.setUseAlpha(false);
			addActor(mChannelImage);
			if (!StringUtils.isEmpty(channelImageUrl)) {
				mChannelImage.setImageUrl(channelImageUrl, channelImageUpdateTime);
			}
		}
	}

	@Override
	public void setHighlight(boolean value) {
		super.setHighlight(value);
	}

	/**
	 * mRecImage is created in updateContent, so this needs at least one layout pass first.
	 */
	public void hasReminder(boolean has) {
		mRecImage.setVisible(has);
	}

	public void hasCatchup(boolean has) {
		mCatchupImage.setVisible(has);
	}

	public Record getRecord() {
		return record;
	}
}
