/*
 * Builds a card for one recording on a tile grid: a poster, an info panel, a cancel/erase menu
 * button, and a play button that starts hidden over the poster. The card registers itself with the
 * API facade at construction and unregisters in internalDispose. For a finished recording it
 * requests the stream URL, tagging the query with itself. update() keeps only notifications with
 * that tag and handles them on the render thread. A successful response stores the URL and reveals
 * the play button. Pressing it runs a parental-control check before opening the video player.
 */
package com.ralmevel.cloud.gui.actor.record;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Record;
import com.galleza.ralmevel.api.entity.Url;
import com.galleza.ralmevel.api.impl.errors.ErrorUtils;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.common.ImageActor;
import com.ralmevel.cloud.gui.actor.common.LabelImageActor;
import com.ralmevel.cloud.gui.actor.common.MenuActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.checkers.BaseParentControlChecker;
import com.ralmevel.cloud.managers.checkers.RecordParentControlChecker;
import com.ralmevel.cloud.managers.record.RecordManager;
import com.ralmevel.cloud.managers.utils.BoolCompletion;
import com.ralmevel.cloud.utils.LocalizationUtils;
import com.ralmevel.cloud.utils.TimeUtils;
import com.ralmevel.cloud.utils.VideoInfo;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class RecordCardActor extends TileBaseGroup implements Observer, MenuActor.MenuActorClickedListener {
	
	private RecordInfoActor infoActor;
	private MenuActor cancelRecordActor;
	private MenuActor playRecordActor;
	
	private RecordManager mManager;
	
	private Record record; 
	private String mStreamUrl;

	private ImageActor posterActor;

	private Drawable background;

	private ApiFacade mApi;
	
	public RecordCardActor(Skin skin, Record record, float ppu) {
		super(skin, TileBaseGroupStyle.class, ppu);

		posterActor = null;
		infoActor = null;
		mManager = RalmevelApp.records();

		cancelRecordActor = null;
		playRecordActor = null;

		mApi = ApiFacade.api();		
		mStreamUrl = "";
		
		this.record = record;
		// Registration comes before initializeRecordCard, which may send the stream request, so
		// the response cannot arrive before the card is listening.
		mApi.register(this);
		
		background = getDrawableRegion("interface", "normal_epg");
		
		initializeRecordCard();
	}

	private void initializeRecordCard() {
		posterActor = new LabelImageActor(this.skin, "", "", "");
		this.addActor(posterActor, 0, 0, 1, 1);
		this.infoActor = new RecordInfoActor(this.skin, true);
		
		this.infoActor.setText(record.getDesc(true, LF.l()));
		this.infoActor.setTime(TimeUtils.timeToString(record.schedule_time, TimeUtils.getCommonTimeFormatHoursMinutes()));
		this.infoActor.setTitle(record.getLocalizedTitleFromEPG(LF.l()));
		this.infoActor.setIsFinished(record.isFinished());
		this.infoActor.setFrameHighlight(true);
		this.infoActor.setHighlightable(true);
		this.addActor(infoActor, 1, 0, 2, 1);

		// The initial label and icon follow isFinished(). setStateImage right after replaces them
		// with the manager's state, or with a preloader if that state is still unknown.
		cancelRecordActor = new MenuActor(record.isFinished() ? tr("erase") : tr("cancel") , getDrawableRegion("interface",  record.isFinished() ? "erase_record" : "remove_record"), this.skin);
		cancelRecordActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
			@Override
			public void onMenuActorClicked(MenuActor actor) {
				requestRemoveRecord();				
			}
		});
		setStateImage();
		this.addActor(cancelRecordActor, 3, 0);

		// The play button takes the same placement as the poster and is added after it, so it
		// draws over the poster. It stays hidden until a stream URL arrives.
		playRecordActor = new MenuActor("", getDrawableRegion("interface", "play"), this.skin); 
		playRecordActor.setMenuActorTriggeredListener(this);
		playRecordActor.setVisible(false);
		this.addActor(playRecordActor, 0, 0, 1, 1);

		setHighlightActor(cancelRecordActor);

		updateBox();
		
		if (record.isFinished()) {
			loadStream();
		}
	}
	
	/**
	 * The preloader is shown at once. The completion refreshes the button from the manager's state
	 * whatever the outcome, so a failed cancel restores the previous label.
	 */
	private void requestRemoveRecord() {
		cancelRecordActor.setIcon(getDrawableRegion("interface", "preloader"));
		cancelRecordActor.setText("");
		mManager.requestCancelRecord(record.id, new BoolCompletion() {
			@Override
			public void onCompleted(boolean successful, Exception e) {
				setStateImage();
			}
		});
	}

	private void setStateImage() {
		// The state is three-valued: true shows erase, false shows cancel, and null (unknown or
		// pending) shows the preloader with no text.
		Boolean state = mManager.getRecordState(record.id);
		if (state!=null) {
			cancelRecordActor.setIcon(getDrawableRegion("interface", state?"erase_record":"remove_record"));
			cancelRecordActor.setText(state?tr("erase"):tr("cancel"));
		} else {
			cancelRecordActor.setIcon(getDrawableRegion("interface", "preloader"));
			cancelRecordActor.setText("");
		}
	}
	
	private void loadStream() {
		// The query is tagged with this card, and update() uses that tag to pick out the response.
		Query.QueryBuilder queryBuilder = ApiQuery.npvrUrl(record.id).tag(this);
		ApiFacade.api().lighthouseRequest(queryBuilder, Url.class);
	}
	
	@Override
	public void internalDispose() {
		mApi.unregister(this);
		super.internalDispose();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof NotificationMessage) {
			final NotificationMessage msg = (NotificationMessage) data;
			// Notifications tagged with any other object are ignored, so responses to other
			// actors' requests never reach this card.
			if (msg.tag != this) {
				return;
			}
			
			// The result is handled in a posted runnable, so label, visibility and popup changes
			// run on the render thread, not on the notifying thread.
			GdxUtils.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (msg.successful) {
						handleResponse(msg);
					} else {
						handleError(msg);
					}
				}
			});
		}
		
	}
	
	private void handleError(NotificationMessage msg) {
		RalmevelApp app = RalmevelApp.getInstance();
		String subscribeUrl = RalmevelApp.getDataManager()
				.getSubscribeURL();
		
		String title = "";
		String text = "";

		// A missing-entitlement error gets a title built from the record and a text with the
		// subscribe URL formatted in. Any other error shows the generic header with the error's
		// localized message.
		if (ErrorUtils.isRequireAcqurition(msg.error)) {
			title = LocalizationUtils.noEntitlementTitle(record);
			text = String.format(LF.tre("no_entitlement", "text"), subscribeUrl);			
		} else {
			title = LF.trg("error_header");
			text = msg.error.getLocalizedMessage(); 
		}
		app.showPopup(title, text, 10);
	}
	
	private void handleResponse(NotificationMessage msg) {
		switch (msg.query.id) {
		// response to the NPVR stream url request
		case 4099: {
			mStreamUrl = ((Url)msg.response).url;
			// Rendering is requested explicitly so the newly visible play button appears without
			// waiting for other input.
			playRecordActor.setVisible(true);
			GdxUtils.requestRendering();
			break;
		}

		default:
			break;
		}		
	}

	@Override
	public void onMenuActorClicked(MenuActor actor) {
		// Only the play button is routed here; the cancel button has its own listener. Nothing
		// happens until a stream URL has been received.
		if (actor==playRecordActor) {
			if (!StringUtils.isEmpty(mStreamUrl)) {
				RecordParentControlChecker checker = new RecordParentControlChecker(record);
				checker.setListener(new BaseParentControlChecker.Listener<Record>() {
					@Override
					public void success(BaseParentControlChecker<Record> checker, final Record movie) {
						// The player is opened from the render thread, with the title taken from
						// the record the checker passes back. A failed check does nothing.
						GdxUtils.postRunnable(new Runnable() {
							@Override
							public void run() {
								VideoInfo info = VideoInfo.createInfo();
								info.title = movie.getTitle(true, LF.l());
								info.url = mStreamUrl;
								info.type = VideoInfo.StreamType.VOD;
								RalmevelApp.getInstance().getVideoPlayer().openVideoPlayer(info);
							}
						});
					}
					
					@Override
					public void failure(BaseParentControlChecker<Record> checker) {}
				});
				checker.startChecking();
			}
		}
	}
	
	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		Drawable blackBackground = RalmevelApp.getInstance().getBack_fill_black();
		if (blackBackground != null) {
			float ppu = getPpu();
			float interval = getInterval();
			
			float wTileCount = 4; // number of tiles
			// The black fill covers a 4×1 tile area including the gaps. For example, ppu 100 and
			// interval 10 give 4·100 + 5·10 = 450 wide and 1·100 + 2·10 = 120 high. The card's own
			// background is drawn over it at the actor's full size, and the children are drawn
			// last.
			float width = wTileCount * ppu + (wTileCount + 1) * interval;
			float hTileCount = 1;
			float height = hTileCount * ppu + (hTileCount + 1) * interval;
			
			blackBackground.draw(batch, 0, 0, width, height);
		}
		
		if (background != null) {
			background.draw(batch, 0, 0, getWidth(), getHeight());
		}
		
		super.drawChildren(batch, parentAlpha);
	}
	
}
