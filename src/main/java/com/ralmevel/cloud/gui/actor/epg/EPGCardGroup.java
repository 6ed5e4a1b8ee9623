/*
 * Shows the detail card for one scheduled program: an info panel plus play, record, serial-record
 * and reminder buttons. The buttons depend on whether the program is past, current or future.
 * Construction fills the panel from the Schedule and requests the full ScheduleItem through the
 * API facade. The card is registered as an Observer, so each reply comes back through update(), is
 * posted as a runnable and is routed to handleResponse or handleError. A schedule-item reply runs
 * initCard, which picks the buttons by time. A current program requests a live stream URL; a past
 * one requests a finished recording or catch-up URL. A URL reply stores mStreamUrl and shows the
 * play button, and triggering it runs a parental-control check before opening the video player.
 */
package com.ralmevel.cloud.gui.actor.epg;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.EPG;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity.Reminder;
import com.galleza.ralmevel.api.entity.Resource;
import com.galleza.ralmevel.api.entity.Schedule;
import com.galleza.ralmevel.api.entity.ScheduleItem;
import com.galleza.ralmevel.api.entity.Url;
import com.galleza.ralmevel.api.entity2.Url2;
import com.galleza.ralmevel.api.impl.errors.ErrorUtils;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.record.RecordControllerActor;
import com.ralmevel.cloud.gui.actor.record.RecordSerialControllerActor;
import com.ralmevel.cloud.gui.actor.reminder.ReminderControllerActor;
import com.ralmevel.cloud.gui.actor.skin2.EPGCardGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.AcquisitionUtil;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.managers.checkers.BaseParentControlChecker;
import com.ralmevel.cloud.managers.checkers.EPGParentControlChecker;
import com.ralmevel.cloud.managers.checkers.ScheduleParentControlChecker;
import com.ralmevel.cloud.utils.LocalizationUtils;
import com.ralmevel.cloud.utils.TimeUtils;
import com.ralmevel.cloud.utils.VideoInfo;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class EPGCardGroup extends TileBaseGroup
		implements ITriggerable.TriggerListener<BaseActor>, Observer {
	
	private static final String TAG = EPGCardGroup.class.getSimpleName();

	/**
	 * Both entities are passed to the parental-control checkers and the record and reminder
	 * actors; schedule also feeds the info panel and the schedule-item request.
	 */
	private EPG epg;
	private Schedule schedule;
	
	private PlayPosterActor posterActor = null;
	private EPGInfoActor infoActor = null;
	private MenuActor catchUpActor = null;
	private RecordControllerActor recActor = null;
	private RecordSerialControllerActor recSerialActor = null;
	private ReminderControllerActor reminderActor = null;
	/**
	 * An empty string means no playable URL has arrived yet, and onTriggered ignores the play
	 * button until a response sets it.
	 */
	private String mStreamUrl = "";
	private ScheduleItem mScheduleItem;
	/**
	 * Set only by loadStream, which runs for a current program; when it is non-null, onTriggered
	 * takes the live-TV path instead of the catch-up path.
	 */
	private Channel savedChannelInfo;
	private AcquisitionUtil acquisitionUtil;
	private long channel_lcn_id;
	/**
	 * Grid columns for the buttons, used in order of visibility; five optional buttons use at most
	 * index 4 of these six entries.
	 */
	private static final int[] xpos = new int[]{0,6,8,10,12,14};
	private static final int[] ypos = new int[]{0,0,0,0,0,0};
	private int itemPos;

	private static final DateFormat DATE_FORMAT = TimeUtils.CreateSimpleDateFormat(
			TimeUtils.getCommonTimeFormatHoursMinutes());

	public EPGCardGroup(Skin skin, float ppu, EPG epg, Schedule schedule, long channel_lcn_id) {
		super(skin, EPGCardGroupStyle.class, ppu);
		this.epg = epg;
		this.schedule = schedule;
		this.channel_lcn_id = channel_lcn_id;

		// Both flags are cleared before initializeEPGCardGroup, so its addActor and updateBox
		// calls already run with them off.
		allowMoveChildrenWhenUpdatingBox = false;
		allowMoveWhenUpdatingBox = false;

		initializeEPGCardGroup();
	}
	private Drawable background;
	private void initializeEPGCardGroup() {
		// Registering makes update() receive API notifications; internalDispose unregisters.
		ApiFacade.api().register(this);

		background = getDrawableRegion("interface", "normal_epg");

		infoActor = new EPGInfoActor(skin, true, schedule);
		infoActor.setEnableScrollHighlight(true);
		setStartHighlightActor(infoActor);
		addActor(infoActor, 0, 0, 4, 2);

		updateBox();

		// load() must run after infoActor exists, because it writes the title, description and
		// time into it.
		load();
	}

	@Override
	public void internalDispose() {
		if (acquisitionUtil != null) {
			acquisitionUtil.dispose();
			acquisitionUtil = null;
		}

		// Unregistering stops replies from reaching this card after it is disposed.
		ApiFacade.api().unregister(this);

		super.internalDispose();
	}

	/**
	 * Runs when the schedule-item reply arrives: it replaces the description with the item's own
	 * and refreshes the poster image. It then picks the buttons through initButtonState, which
	 * needs mScheduleItem set first.
	 */
	private void initCard(ScheduleItem scheduleItem) {
		infoActor.setText(scheduleItem.getDesc(true, LF.l()));
		mScheduleItem = scheduleItem;
		setupPlayImg();

		if (recActor != null) {
			recActor.setSchedule(schedule);
		}

		if (recSerialActor != null) {
			recSerialActor.setSchedule(schedule);
		}

		initButtonState();
	}

	/**
	 * Times are in seconds, and both ends are inclusive: with start 1000 and duration 600, any
	 * second from 1000 to 1600 counts as current.
	 */
	private boolean isCurrentTimeProgram() {
		long curTime = com.badlogic.gdx.utils.TimeUtils.millis() / 1000;

		return (mScheduleItem != null && curTime >= mScheduleItem.start
				&& curTime <= (mScheduleItem.start + mScheduleItem.duration));
	}

	/**
	 * Only the future and past checks are strict, so the exact end second (start + duration) still
	 * falls in the current-program branch.
	 */
	private void initButtonState() {
		long curTime = com.badlogic.gdx.utils.TimeUtils.millis() / 1000;

		if (curTime < mScheduleItem.start) { // Program in future
			initAfterTime();
		} else if (curTime > (mScheduleItem.start + mScheduleItem.duration)) { // Program in past
			initBeforeTime();
		} else { // Current program
			initCurrentTime();
		}
	}

	/**
	 * The play button is shown at once, but it does nothing until loadStream's URL reply fills
	 * mStreamUrl.
	 */
	private void initCurrentTime() {
		showPlayButton(true);
		showRecButton(false);

		loadStream();
	}

	private void initBeforeTime() {
		loadRecordStream();
	}

	/**
	 * A finished recording takes precedence over catch-up. If there is neither, no URL is
	 * requested and no play button appears.
	 */
	private void loadRecordStream() {
		if (!loadRecord()) {
			if (mScheduleItem.is_catchup_available) {
				loadCatchup();
			}
		}
	}

	private void loadCatchup() {
		Query.QueryBuilder query = ApiQuery.getCatchupURL(mScheduleItem.id);
		ApiFacade.api().lighthouseRequest(query, Url.class);
	}

	private boolean loadRecord() {
		boolean isGranted = false;
		// Only a recording whose isFinished() is true yields a URL request; a missing or
		// unfinished one returns false, so the caller can fall back to catch-up.
		Record record = RalmevelApp.records().getRecord(schedule);
		if (record != null && record.isFinished()) {
			Query.QueryBuilder query = ApiQuery.npvrUrl(record.id);
			ApiFacade.api().lighthouseRequest(query, Url.class);
			isGranted = true;
		}
		return isGranted;
	}

	private boolean canRecord() {
		return RalmevelApp.records().canRecord();
	}

	/**
	 * Future programs get a reminder, and a record button only when the records manager allows
	 * recording.
	 */
	private void initAfterTime() {
		showReminder(true);
		showRecButton(canRecord());
	}

	/**
	 * Fills the panel from the Schedule at once and then asks for the ScheduleItem; the reply
	 * arrives in handleResponse and may run initCard.
	 */
	private void load() {
		infoActor.setText(schedule.getDesc(true, LF.l()));
		infoActor.setTitle(schedule.getTitle(true, LF.l()));

		Calendar cal = RalmevelApp.getInstance().getCalendar();
		// schedule.start is in seconds and Calendar takes milliseconds, so a start of 1700000000
		// becomes 1700000000000 ms.
		cal.setTimeInMillis(schedule.start * 1000L);
		String channelProgramStartTimeText = DATE_FORMAT.format(cal.getTime());
		cal.setTimeInMillis(schedule.start * 1000L + schedule.duration * 1000L);
		DATE_FORMAT.format(cal.getTime());

		infoActor.setTime(channelProgramStartTimeText);

		Query.QueryBuilder query = ApiQuery.getScheduleItem(schedule.getID());
		ApiFacade.api().lighthouseRequest(query, ScheduleItem.ScheduleItemResult.class);
	}

	private void loadStream() {
		Channel.ChannelsList channelsList = RalmevelApp.getDataManager().getChannelsList();
		// The channel is found by the schedule item's EPG channel id; if none matches,
		// savedChannelInfo stays null and the no-stream popup is shown.
		Channel channel = channelsList.getChannelByEpgChannelId(mScheduleItem.channel_id);
		savedChannelInfo = channel;
		// deviceSupportDASH() is passed to getStreamResource to choose which stream resource is
		// returned.
		Resource streamResource = savedChannelInfo == null ? null : savedChannelInfo
				.getStreamResource(RalmevelApp.deviceSupportDASH());

		if (streamResource == null) {
			RalmevelApp.getInstance().showPopup(
					LF.tre("error", "no_stream", "title"),
					LF.tre("error", "no_stream", "msg"),
					5 );
		} else {
			Query.QueryBuilder query = ApiQuery.getResourceUrl2(savedChannelInfo.id, streamResource.id);
			ApiFacade.api().lighthouseRequest2(query);
		}
	}

	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		// The background is drawn over the whole card before the children, so the buttons and info
		// panel paint on top of it.
		if(background!=null)
			background.draw(batch, 0, 0, getWidth(), getHeight());
		super.drawChildren(batch, parentAlpha);
	}

	/**
	 * Packs the visible buttons left to right in a fixed order, then puts the info panel next to
	 * them. With the poster and record button visible, the poster goes to column 0 and the record
	 * button to column 6. The info panel moves to column 2 and spans columns 2 to 6; with no
	 * buttons it stays at column 0.
	 */
	private void updateItemsPosition() {
		itemPos = 0;
		if (posterActor != null && posterActor.isVisible()) {
			moveActor(posterActor, xpos[itemPos], ypos[itemPos], 2, 2);
			itemPos++;
		}
		if (catchUpActor != null && catchUpActor.isVisible()) {
			moveActor(catchUpActor, xpos[itemPos], ypos[itemPos], 2, 2);
			itemPos++;
		}
		if (recActor != null && recActor.isVisible()) {
			moveActor(recActor, xpos[itemPos], ypos[itemPos], 2, 2);
			itemPos++;
		}
		if (recSerialActor != null && recSerialActor.isVisible()) {
			moveActor(recSerialActor, xpos[itemPos], ypos[itemPos], 2, 2);
			itemPos++;
		}
		if (reminderActor != null && reminderActor.isVisible()) {
			moveActor(reminderActor, xpos[itemPos], ypos[itemPos], 2, 2);
			itemPos++;
		}
		if (itemPos == 0) {
			moveActor(infoActor, 0, 0, 4, 2);
		} else {
			moveActor(infoActor, 2, 0, 4, 2);
		}
		updateBox();
	}

	private void setupPlayImg() {
		// The poster needs both the actor and the schedule item. It is therefore called both when
		// the actor is created and when the item arrives, whichever comes second filling in the
		// image.
		if (posterActor != null && mScheduleItem != null) {
			String imageURL = "";
			long lastUpdateTime = 0;
			Resource res = mScheduleItem.program.getTilePictureResource();
			if (res != null) {
				imageURL = RalmevelApp.getDataManager().getResourceURL(res);
				lastUpdateTime = res.last_update_time;
			}
			// With no tile picture resource, an empty URL and update time 0 are passed.
			posterActor.setImageUrl(imageURL, lastUpdateTime);
		}
	}

	/**
	 * The poster is created once and afterwards only hidden or shown. The other buttons are
	 * removed and disposed on false and recreated on true.
	 */
	public void showPlayButton(boolean value) {
		if (value) {
			if (posterActor == null) {
				posterActor = new PlayPosterActor(skin);
				posterActor.setBlackDrawableVisible(false);
				posterActor.setFrameHighlight(true);
				posterActor.setOnTriggeredListener(this);
				posterActor.setTriggerable(value);
				posterActor.setSubstrates(
						getDrawableRegion("interface", "play"),
						getDrawableRegion("interface", "play_selected") );

				addActor(posterActor, 0, 0, 2, 2);

				setupPlayImg();
				// The newest created button becomes the start highlight, replacing infoActor;
				// showRecButton does the same for recActor.
				setStartHighlightActor(posterActor);
			}
			posterActor.setVisible(true);
		} else if (posterActor != null) {
			posterActor.setVisible(false);
		}
		
		updateItemsPosition();
	}

	public void showCatchupButton(boolean value) {
		if (catchUpActor == null && value == true) {
			catchUpActor = new MenuActor("",
					getDrawableRegion("interface", "play"), skin);
			catchUpActor.setBlackDrawableVisible(true);
			addActor(catchUpActor, 0, 0);
		}

		if (catchUpActor != null && value == false) {
			removeActor(catchUpActor);
			catchUpActor.dispose();
			catchUpActor = null;
		}

		updateItemsPosition();
	}

	public void showRecButton(boolean value) {
		if (recActor == null && value == true) {
			recActor = new RecordControllerActor(skin,
					schedule, channel_lcn_id, getPpu());
			addActor(recActor, 0, 0);
			setStartHighlightActor(recActor);
		}

		if (recActor != null && value == false) {
			removeActor(recActor);
			recActor.dispose();
			recActor = null;
		}

		// The serial button appears only alongside the record button and only for a series
		// program; turning recording off also removes it.
		showSerialRecButton(value == true && isSerial());
		
		updateItemsPosition();
	}

	private boolean isSerial() {
		return (schedule != null && schedule.program != null && schedule.program.is_series);
	}

	/**
	 * Does not re-lay out the buttons itself; showRecButton calls updateItemsPosition right after
	 * it.
	 */
	public void showSerialRecButton(boolean value) {
		if (recSerialActor == null && value == true) {
			recSerialActor = new RecordSerialControllerActor(skin,
					schedule, channel_lcn_id, getPpu());
			addActor(recSerialActor, 0, 0);
		}

		if (recSerialActor != null && value == false) {
			removeActor(recSerialActor);
			recSerialActor.dispose();
			recSerialActor = null;
		}
	}

	public void showReminder(boolean value) {
		if (reminderActor == null && value == true) {
			reminderActor = new ReminderControllerActor(skin, schedule);
			addActor(reminderActor, 0, 0);
		}

		if (reminderActor != null && value == false) {
			removeActor(reminderActor);
			reminderActor.dispose();
			reminderActor = null;
		}
		
		updateItemsPosition();
	}

	@Override
	protected void update() {
		super.update();
	}

	@Override
	public void onTriggered(BaseActor sender) {
		// Only the poster button starts playback, and only once a stream URL has been stored.
		if (sender == posterActor && !StringUtils.isEmpty(mStreamUrl)) {

			// A saved channel means loadStream ran, so the URL is a live stream; otherwise it came
			// from a recording or catch-up request.
			if (savedChannelInfo != null) {
				EPGParentControlChecker checker = new EPGParentControlChecker(
						epg, mScheduleItem);

				checker.setListener(new BaseParentControlChecker.Listener<EPG>() {

					@Override
					public void success(BaseParentControlChecker<EPG> checker,
							EPG entity) {
						// Playback opens in a posted runnable after the checker reports success; a
						// failure does nothing.
						GdxUtils.postRunnable(new Runnable() {

							@Override
							public void run() {
								final RalmevelApp.VideoPlayer vp = RalmevelApp
										.getInstance().getVideoPlayer();
								VideoInfo videoInfo = VideoInfo.createInfo();
								if (mScheduleItem != null) {
									videoInfo.title = mScheduleItem
											.getTitle(true, LF.l());
								}
								videoInfo.url = mStreamUrl;
								videoInfo.asset = savedChannelInfo;
								videoInfo.epg = epg;

								// Live playback starts at the current wall-clock second, not at
								// the program start.
								videoInfo.timeStart = System
										.currentTimeMillis() / 1000;
								videoInfo.type = VideoInfo.StreamType.LIVE_TV;
								vp.openVideoPlayer(videoInfo);
							}
						});
					}

					@Override
					public void failure(BaseParentControlChecker<EPG> checker) {
					}
				});

				checker.startChecking();
			} else if (mScheduleItem != null) {

				ScheduleParentControlChecker p = new ScheduleParentControlChecker(
						mScheduleItem);
				p.setListener(new BaseParentControlChecker.Listener<ScheduleItem>() {

					@Override
					public void success(
							BaseParentControlChecker<ScheduleItem> checker,
							ScheduleItem entity) {
						GdxUtils.postRunnable(new Runnable() {
							@Override
							public void run() {

								VideoInfo videoInfo = VideoInfo.createInfo();
								if (mScheduleItem != null) {
									videoInfo.title = mScheduleItem
											.getTitle(true, LF.l());
								}
								videoInfo.url = mStreamUrl;
								videoInfo.type = VideoInfo.StreamType.CATCHUP;
								videoInfo.asset = mScheduleItem.channel;
								videoInfo.scheduleItem = mScheduleItem;
								videoInfo.epg = epg;
								// Catch-up playback is bounded by the program's start and end, in
								// the same seconds as the schedule item.
								videoInfo.timeStart = mScheduleItem.start;
								videoInfo.timeEnd = mScheduleItem.start
										+ mScheduleItem.duration;

								RalmevelApp.getInstance().getVideoPlayer()
										.openVideoPlayer(videoInfo);
							}
						});
					}

					@Override
					public void failure(
							BaseParentControlChecker<ScheduleItem> checker) {
					}
				});

				p.startChecking();
			}

			// Requested whenever the poster is triggered with a URL, whatever the checker later
			// decides.
			GdxUtils.requestRendering();
		}
	}

	/**
	 * Responses are told apart by query id. Two ids carry a stream URL, as Url.url or Url2.data,
	 * and both store it and show the play button. The third carries a schedule item, which starts
	 * initCard only when it has a program.
	 */
	private void handleResponse(NotificationMessage msg) {
		switch (msg.query.id) {
		case 4099: {
			Url result = (Url) msg.response;
			mStreamUrl = result.url;
			showPlayButton(true);
		}
			break;
		case 4122: {
			ScheduleItem.ScheduleItemResult result = (ScheduleItem.ScheduleItemResult) msg.response;
			ScheduleItem scheduleItem = result.schedule_item;
			if (scheduleItem != null && scheduleItem.program != null) {
				initCard(scheduleItem);
			}
		}
			break;
		case 4354: {

			Url2 urlResponse = (Url2) msg.response;

			mStreamUrl = urlResponse.data;
			showPlayButton(true);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Every notification delivered to this observer is cast to NotificationMessage, and it is
		// handled in a runnable queued through GdxUtils.postRunnable rather than inside this call.
		final NotificationMessage msg = (NotificationMessage) data;
		if (msg.successful) {
			GdxUtils.postRunnable(new Runnable() {

				@Override
				public void run() {
					handleResponse(msg);

				}
			});
		} else {
			GdxUtils.postRunnable(new Runnable() {

				@Override
				public void run() {
					handleError(msg);
				}
			});

		}
	}

	/**
	 * Errors with a null error object are ignored.
	 */
	private void handleError(NotificationMessage msg) {
		if (msg.error != null) {
			GdxUtils.error(TAG, "msg.error", msg.error);
			// For a current program, the entitlement title and text are used; for any other
			// program, the no-stream strings are used.
			boolean isActiveVideo = isCurrentTimeProgram();

			if (ErrorUtils.isRequireAcqurition(msg.error)) {
				RalmevelApp app = RalmevelApp.getInstance();
				String url = RalmevelApp.getDataManager()
						.getSubscribeURL();
				String title;
				if (isActiveVideo) {
					title = LocalizationUtils.noEntitlementTitle(schedule);
				} else {
					title = LF.tre("error", "no_stream", "title");
				}
				// The localized text is a format string, and the subscribe URL is put into it.
				String text = String.format(
						LF.tre( (isActiveVideo) ?
								"no_entitlement" : "no_stream",
								"text" ),
						url );
				app.showPopup(
						title,
						text,
						10 );
			} else if (msg.error != null) {
				RalmevelApp.getInstance().showPopup(
						LF.trg("error_header"),
						msg.error.getLocalizedMessage(),
						5 );
			}
		}

	}

	public Schedule getSchedule() {
		return schedule;
	}

	public Reminder getReminder() {
		if (reminderActor != null) {
		}

		return null;
	}

	@Override
	protected void onInvalidMoving(BaseActor newHighlight, int minX, int maxX, int minY, int maxY) {
		// Leaving the card with no actor to take the highlight hides it and pops its layout.
		if (newHighlight == null) {
			ILayoutManager layoutManager = obtainLayoutManager();
			if (layoutManager != null) {
				setVisible(false);
				layoutManager.popLayout(this);
			}
		}
	}
	
	@Override
	public boolean onBackButton() {
		// The card is hidden before the base class handles the back action.
		setVisible(false);
		return super.onBackButton();
	}
}
