/*
 * Sends playback sessions to other devices and polls the server for sessions shared to this one.
 * The constructor registers with the API facade, requests the device list, starts a one-second
 * timer that polls share events, and sends this device's friendly name. Every request is tagged
 * with this instance, so update handles only its own replies and moves them to the GDX thread
 * before handleResponse dispatches on query id. An outgoing share is held in fields until the
 * device list arrives, and then the device chooser opens. An incoming event goes either to the
 * listener or to a confirmation box, whose accept path fetches a stream URL or movie info before
 * opening the player or the movie screen.
 */
package com.ralmevel.cloud.managers;

import com.galleza.localization.ITranslate;
import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Asset;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Resource;
import com.galleza.ralmevel.api.entity.Token;
import com.galleza.ralmevel.api.entity.Url;
import com.galleza.ralmevel.api.entity2.Url2;
import com.galleza.ralmevel.api.query.Query;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.app.AppInfo;
import com.ralmevel.cloud.datamanager.DataManager;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.screen.OneMovieScreen;
import com.ralmevel.cloud.gui.screen.ShareDeviceScreen;
import com.ralmevel.cloud.managers.checkers.BaseParentControlChecker;
import com.ralmevel.cloud.managers.checkers.ParentControlChecker;
import com.ralmevel.cloud.utils.VideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class ShareDataManager implements Observer, ITranslate {

	private ShareDataManagerEventsListener eventsListener;
	private DataManager mDataManager;
	private ApiFacade mApiInterface;
	/**
	 * Set by shareThisThing and consumed by the next device-list response, so the chooser opens
	 * once per share request.
	 */
	private boolean needShareAfterUpdateDeviceList = false;
	/**
	 * Together with the two fields below, holds what shareThisThing was asked to share until
	 * shareSavedToDevice sends it to the chosen device.
	 */
	private long savedForShareassetID;
	private long savedForSharecurrentPosition;
	private VideoInfo.StreamType savedForSharemStreamType;
	/**
	 * Replaced wholesale by each device-list response and null until the first one arrives, so
	 * code that iterates it needs that response first.
	 */
	public ShareDeviceInfoList savedDeviceList;
	/**
	 * Filled by each events response and emptied by processEvents once every entry has been marked
	 * read.
	 */
	public ShareEventInfoList savedEventsList;
	
    @Override
    public String tr(String... path) {
        return LF.tr(getClass(), path);
    }

    @Override
    public String trd(String defaultValue, String... path) {
        return LF.trd(getClass(), defaultValue, path);
    }	
    
    /**
     * When a listener is given, it receives incoming shares instead of the message box; for
     * catch-up events the id passed as assetId is the EPG schedule item id.
     */
    public interface ShareDataManagerEventsListener{
		void onIncomeSharedLiveEvent(long assetId);
		void onIncomeSharedVODEvent(long assetId, long position);
		void onIncomeCachupEvent (long assetId, long position);
    }
    
	private Timer timer;
	/**
	 * Both the first delay and the interval of the share-event polling task, in milliseconds.
	 */
	private final long eventUpdatePeriod = 1000;
	
	/**
	 * Registration comes before the first requests so that their replies reach update; timer is
	 * created before init because StartUpdateEventsTimer schedules nothing while it is null.
	 */
	public ShareDataManager(DataManager dataManager, ApiFacade apiInterface, ShareDataManagerEventsListener eventsListener){
		super();
		mDataManager = dataManager;
		mApiInterface = apiInterface;
		this.eventsListener = eventsListener;
		mApiInterface.register(this);
		timer  = new Timer();
		init();
		SetDeviceUserFriendlyNameToMV(AppInfo.shared.userfriendlyName);
	}

	private void ShowChooseDeviceUI(){
    	RalmevelApp.getInstance().showScreen(ShareDeviceScreen.class, true);
    	RalmevelApp.getInstance().getStatusBar().addToHeader("Choose device share");
	}

	/**
	 * Runs after each device-list response; clearing the flag keeps later list refreshes from
	 * reopening the chooser.
	 */
	private void checkIfNeedShareSomething(){
		if (needShareAfterUpdateDeviceList){
			ShowChooseDeviceUI();
			needShareAfterUpdateDeviceList = false;
		}
	}

	/**
	 * Needs shareThisThing to have run first, since the switch cannot take a null saved stream
	 * type.
	 */
	public void shareSavedToDevice(long deviceID){
		shareThisThingInternalToDevice(deviceID, savedForSharemStreamType, savedForShareassetID, savedForSharecurrentPosition);
	}

	/**
	 * Stream types other than VOD, LIVE_TV and CATCHUP send nothing, live shares drop the
	 * position, and for CATCHUP the assetID is sent as the EPG schedule item id.
	 */
	private void shareThisThingInternalToDevice(long deviceID, VideoInfo.StreamType mStreamType, long assetID, long currentPosition){
		switch(mStreamType){
		case VOD:
			shareVODAsset(deviceID, assetID, currentPosition);
			break;
		case LIVE_TV:
			shareLiveAsset(deviceID, assetID);
			break;
		case CATCHUP:
			shareCatchUPAsset(deviceID, assetID, currentPosition);
			break;
		}
	}

	/**
	 * Same dispatch as shareThisThingInternalToDevice, repeated for each device in the last list;
	 * for example, three devices with VOD send three shareVODAsset requests.
	 */
	void shareThisThingInternal(VideoInfo.StreamType mStreamType, long assetID, long currentPosition){
		for (ShareDeviceInfo deviceItem: savedDeviceList){
			switch(mStreamType){
			case VOD:
				shareVODAsset(deviceItem.id, assetID, currentPosition);
				break;
			case LIVE_TV:
				shareLiveAsset(deviceItem.id, assetID);
				break;
			case CATCHUP:
				shareCatchUPAsset(deviceItem.id, assetID, currentPosition);
				break;
			}
		}
	}

	/**
	 * Only saves the share and asks for a fresh device list; the chooser opens later, when that
	 * response reaches checkIfNeedShareSomething.
	 */
	public void shareThisThing(VideoInfo.StreamType mStreamType, long assetID, long currentPosition){
		savedForSharemStreamType = mStreamType;
		savedForShareassetID = assetID;
		savedForSharecurrentPosition = currentPosition;
		needShareAfterUpdateDeviceList = true;
		requestDevicesList();
	}

	/**
	 * Requesting data from server.
	 */
	public void init() {
		// Each call adds one more polling task to the same timer.
		requestDevicesList();
		StartUpdateEventsTimer();
	}

	private void StartUpdateEventsTimer(){
		if (timer != null){
			// The task runs on the timer's own thread every second after a one-second delay; the
			// direct call below polls once straight away.
			timer.schedule(new TimerTask() 
			{
				@Override
				public void run() {
					updateMessageList();
				}
			}, eventUpdatePeriod, eventUpdatePeriod);
			updateMessageList();
		}		
	}

	private void updateMessageList(){
		// No event request goes out while the API holds no token.
		if (ApiFacade.api().getToken() != null){
			Query.QueryBuilder query = ApiQuery.getShareEventsList();
			query.ttl(1);
			// update compares this tag to pick out this manager's replies among all observed
			// notifications.
			query.tag(this);
			mApiInterface.lighthouseRequestSilent(query, ShareEvents.class);			
		}
	}

	public void requestDevicesList() {
		Query.QueryBuilder query = ApiQuery.getShareDevicesList(AppInfo.shared.deviceId);
		query.ttl(1);
		query.tag(this);
		mApiInterface.lighthouseRequest(query, ShareDevices.class);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Every notification is cast, but only those tagged with this instance are handled, and
		// their handlers run through GdxUtils.postRunnable on the GDX thread rather than on the
		// notifying thread.
		final NotificationMessage msg = (NotificationMessage) data;
		if (msg.query.tag == this) {
			GdxUtils.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (msg.successful) {
						handleResponse(msg);
					} else
						handleError(msg);
				}
			});
		}
	}

	private void handleError(NotificationMessage msg) {
		// A failed resource URL request clears the pending channel and event; processEvent starts
		// a new live request only while savedChannel is null.
		if (msg.query.id == 4354) { // resource url (v2)
			savedChannel = null;
			lastChosedEvent = null;
		}
		
	}

	/**
	 * Dispatches successful replies by query id; ids not listed here are ignored.
	 */
	private void handleResponse(NotificationMessage msg) {
		switch (msg.query.id) {
		case 20485: // share events list
			ShareEvents shareEvents = (ShareEvents)msg.response;
			savedEventsList = shareEvents.events;
			processEvents();
		break;
		case 20486: // share event read confirmation
			onEventReadConfirmed();
		break;
		case 20480: // share devices list
			ShareDevices collection = (ShareDevices) msg.response;
			savedDeviceList = collection.collection; 
			checkIfNeedShareSomething();
			break;
		case 20481:
		case 20482:
		case 20483: // shared stream
			onShared();
			break;
		case 4099: // stream url
			Url channelURL = (Url)msg.response;
			// Each URL reply consumes the pending channel and event, so the next live or catch-up
			// event can begin a fresh request.
			setChanelStreamUrl(channelURL.url, savedChannel, lastChosedEvent);
			savedChannel = null;
			lastChosedEvent = null;
			break;
		case 4354: // resource url (v2)
			Url2 channel2URL = (Url2)msg.response;
			setChanelStreamUrl(channel2URL.data, savedChannel, lastChosedEvent);
			savedChannel = null;
			lastChosedEvent = null;
			break;
		case 4120: // movie info
			Movie.Movies moviesList = (Movie.Movies)msg.response;
			List<Movie> movies = moviesList.collection;
			// Only the first movie is shown, and an empty result leaves lastChosedEvent set.
			if (movies.size() > 0){
				showMovieWindow(movies.get(0), lastChosedEvent);
				lastChosedEvent = null;
			}
			
        	break;			
		case 20496: // device user friendly name set
			onDeviceUserFriendlyNameToMVSetted();
			break;
		}
	}

	/**
	 * Tagged with this instance, so its reply arrives as case 20496 in handleResponse.
	 */
	public void SetDeviceUserFriendlyNameToMV(String deviceUserFriendlyName){
		Query.QueryBuilder query = ApiQuery.setDeviceUserFriendlyName(deviceUserFriendlyName);
		query.tag(this);
		ApiFacade.api().lighthouseRequest(query,  Token.class);	
	}

	public void onDeviceUserFriendlyNameToMVSetted(){
	}

	/**
	 * Stays true while a parental-control check is pending, so calls arriving meanwhile open no
	 * second player; success and failure both reset it.
	 */
	private boolean wantToShowVideoView = false; 
	private ShareEventInfo lastChosedEvent = null;
	/**
	 * The channel decides the stream type: a null channel, as from the catch-up URL reply, plays
	 * as CATCHUP, and any other plays as LIVE_TV.
	 */
	private void setChanelStreamUrl(final String urlResponse, final Channel channel, final ShareEventInfo eventInfo){
		if (!wantToShowVideoView){
			wantToShowVideoView = true;
			final String mStreamUrl = urlResponse;
			ParentControlChecker checker = new ParentControlChecker(channel);
	        checker.setListener(new BaseParentControlChecker.Listener<Asset>() {
				@Override
				public void success(BaseParentControlChecker<Asset> checker, final Asset asset) {
					GdxUtils.postRunnable(new Runnable() {
						@Override
						public void run() {
							RalmevelApp.VideoPlayer gdxToAndroid = RalmevelApp.getInstance().getVideoPlayer();
							VideoInfo info = VideoInfo.createInfo();
							// The title comes from the checked asset when there is one, else from
							// the shared payload; position and start always come from the payload,
							// so eventInfo must be non-null here.
							info.title = asset != null ? asset.getLocalizedTitle(LF.l()) : eventInfo.payload.title;
							info.url = mStreamUrl;
							info.asset = channel;
							info.epg = null;
				            info.currentPosition = eventInfo.payload.position;
				            info.timeStart = eventInfo.payload.start;
				            if (channel == null){
				            	info.type = VideoInfo.StreamType.CATCHUP;
				            }else{
				            	info.type = VideoInfo.StreamType.LIVE_TV;				            	
				            }
							gdxToAndroid.openVideoPlayer(info);
							wantToShowVideoView = false;
						}
					});
				}

				@Override
				public void failure(BaseParentControlChecker<Asset> checker) {
					wantToShowVideoView = false;
				}
	        });
	        checker.startChecking();
		}
	}	

	/**
	 * The movie screen is shown before it is fetched, and then it receives the movie and the
	 * shared position for immediate play.
	 */
	private void showMovieWindow(Movie movie, ShareEventInfo eventInfo){
    	RalmevelApp.getInstance().showScreen(OneMovieScreen.class, true);
		OneMovieScreen movieScreen = RalmevelApp.getInstance().getScreen(OneMovieScreen.class);
		movieScreen.setParametersForImediatePlay(RalmevelApp.getInstance().getAppSkin(), movie, eventInfo.payload.position);
    	RalmevelApp.getInstance().getStatusBar().addToHeader(movie.getLocalizedTitle(LF.l()));
	}

	/**
	 * Ids of every event already marked read; an event whose id is here is never offered again.
	 */
	private ArrayList<String> lastPlayEventID = new ArrayList<String>();
	private ShareEventInfo eventInMessageBox = null;
	/**
	 * Only the last entry of the list is offered. For example, with events a, b and c, only c is
	 * handled, and then all three are marked read, so a and b are never offered.
	 */
	private void processEvents(){
		if (savedEventsList != null){
			ShareEventInfo event = null;
			if (savedEventsList.size() == 0){
				event = null;
			}else{
				event = savedEventsList.get(savedEventsList.size() -1);
			}
			// only the newest event that has not been handled yet is offered
			if (event != null &&  (lastPlayEventID.size() == 0 || (lastPlayEventID.size() > 0 && !lastPlayEventID.contains(event.id)))){
					// With a listener, the event goes straight to it by payload type, and unknown
					// types are dropped; without one, a message box asks the user first.
					if (eventsListener != null){
						if(event.payload.type.equals("live")){
							eventsListener.onIncomeSharedLiveEvent(event.payload.asset_id);
						}else if (event.payload.type.equals("vod")){
							eventsListener.onIncomeSharedVODEvent(event.payload.asset_id, event.payload.position);
						}else if (event.payload.type.equals("catchup")){
							eventsListener.onIncomeCachupEvent(event.payload.epg_schedule_item_id, event.payload.position);
						}
					}
					else{	
						
						lastChosedEvent = event;
						// Held in a field so the box's positive button acts on this event after
						// processEvents has returned; a later event replaces it.
						eventInMessageBox = event;
				        RalmevelApp.getInstance().showMessage(tr("share_event", "title"),
				                String.format(tr("share_event", "msg"), lastChosedEvent.aps.alert),
				                tr("share_event", "ok"), null, tr("share_event", "cancel"),
				                new RalmevelApp.MessageBox.Listener() {
				                    @Override
				                    public void positiveTapped() {
				    					processEvent(eventInMessageBox);
				                    }

				                    @Override
				                    public void neutralTapped() {
				                    }

				                    @Override
				                    public void negativeTapped() {
				                    	// Cancel clears only lastChosedEvent; the event is still
				                    	// marked read below.
				                    	lastChosedEvent = null;
				                    }
				                });
					}
			}
			// Every received event is marked read on the server and remembered locally, whether
			// offered or not, and then the list is cleared so the same batch is never handled
			// twice.
			for (ShareEventInfo eventItem: savedEventsList){
				Query.QueryBuilder queryReaden = ApiQuery.setShareEventsIsReaden(eventItem.id);
				queryReaden.tag(this);
				mApiInterface.lighthouseRequestSilent(queryReaden, ShareDevices.class);	
				lastPlayEventID.add(eventItem.id);
			}
			savedEventsList.clear();
		}
	}

	private Channel savedChannel = null;
	/**
	 * Starts the request whose reply finishes playback: a live event asks for the channel's stream
	 * resource URL, a VOD event for movie info, and a catch-up event for a URL by EPG schedule
	 * item. A live event is ignored while savedChannel is still set, and also when the channel is
	 * absent from the list returned by availableChannels.
	 */
	private void processEvent(ShareEventInfo event){
		if(event.payload.type.equals("live")){
			if (savedChannel == null){
				Channel.ChannelsList channels = RalmevelApp.parent().availableChannels(RalmevelApp.getDataManager().getChannelsList());
				savedChannel = channels.getChannelById(event.payload.asset_id);
				if (savedChannel != null){
					// The resource picked depends on deviceSupportDASH; when there is none, a
					// popup is shown and savedChannel is cleared so a later event can try again.
					Resource resourceHLS = savedChannel.getStreamResource(RalmevelApp.deviceSupportDASH());
					if (resourceHLS != null) {
						Query.QueryBuilder query = ApiQuery.getResourceUrl2(savedChannel.id, resourceHLS.id);
						query.tag(this);
						ApiFacade.api().lighthouseRequest2(query);
			        } else { 
			        	RalmevelApp.getInstance().showPopup(LF.tre("error","no_stream","title"), LF.tre("error","no_stream","msg"), 5);
			        	savedChannel = null;
			        }
				}
			}
		}else 
		if (event.payload.type.equals("vod")){
			Query.QueryBuilder query = ApiQuery.getMovieInfo(event.payload.asset_id);
			query.tag(this);
			ApiFacade.api().lighthouseRequest(query, Movie.Movies.class);
		}else
		if (event.payload.type.equals("catchup")){
			Query.QueryBuilder query = ApiQuery.getCatchupURL(event.payload.epg_schedule_item_id);
			query.tag(this);
			ApiFacade.api().lighthouseRequest(query, Url.class);
		}
	}

	private void onShared(){
	}

	private void onEventReadConfirmed(){
	}

	void fakeShareVOD(){
		for (ShareDeviceInfo deviceItem: savedDeviceList){
		}
	}

	/**
	 * Each share call tags its query with this instance, so the reply lands in handleResponse
	 * under the shared-stream ids.
	 */
	public void shareVODAsset(long device_id, long asset_id, long position){
		Query.QueryBuilder query = ApiQuery.shareVODAsset(device_id, asset_id, position);
		query.ttl(1);
		query.tag(this);
		mApiInterface.lighthouseRequest(query, ShareDevices.class);
	}	

	public void shareLiveAsset(long device_id, long asset_id){
		Query.QueryBuilder query = ApiQuery.shareLiveAsset(device_id, asset_id);
		query.ttl(1);
		query.tag(this);
		mApiInterface.lighthouseRequest(query, ShareDevices.class);
	}

	public void shareCatchUPAsset(long device_id, long epg_schedule_item_id, long position){
		Query.QueryBuilder query = ApiQuery.shareCatchUPAsset(device_id, epg_schedule_item_id, position);
		query.ttl(1);
		query.tag(this);
		mApiInterface.lighthouseRequest(query, ShareDevices.class);
	}

	/**
	 * Reply shape of the events list; events becomes savedEventsList.
	 */
	public static class ShareEvents {
		public int version;
		public int result;
		public ShareEventInfoList events;
	}

	public static class ShareEventInfoList extends ArrayList<ShareEventInfo>{	;
	}

	public static class ShareEventInfo{
		String id;
		String name;
		ShareAPS aps;
		SharePayload payload;		
	}

	public static class ShareAPS{
		String alert;
	}

	/**
	 * Of these fields, the code reads type, asset_id, title, position, start and
	 * epg_schedule_item_id, and type is matched against live, vod and catchup.
	 */
	public static class SharePayload{
		String type;
		long asset_id;
		long er_lcn;
		long lcn;
		String title;
		long duration;
		long position;
		long start;
		long epg_schedule_item_id;
	}

	public static class ShareDevices{
		public int version;
		public int result;
		public ShareDeviceInfoList collection;	
	}

	public static class ShareDeviceInfoList extends ArrayList<ShareDeviceInfo>{
	}

	public static class ShareDeviceInfo{
		/**
		 * The value sent as device_id in every share request.
		 */
		public long id;
		public String title;
		public String type;
		public String extid;
		public ShareDevicePlatform platform;
	}

	public static class ShareDevicePlatform{
		public String name;
		public String extid;
		public String title;
	}
}
