/*
 * Reminder card in a tile grid: the poster in cell 0, the info panel across cells 1 and 2, and a
 * cancel button in cell 3. The constructor subscribes to the reminder manager and the API, builds
 * the children, then load() asks the API for the channel's schedules over the next day and for a
 * stream URL. Responses arrive through update(), are moved onto the render thread and sorted by
 * query id in handleResponse: the URL decides whether the poster offers play, and the schedule
 * answer picks the programme and requests its schedule item. Tapping the poster starts playback
 * only once URL, schedule item and channel EPG are all known. internalDispose undoes both
 * subscriptions.
 */
package com.ralmevel.cloud.gui.actor.reminder;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Asset;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.EPG;
import com.galleza.ralmevel.api.entity.Reminder;
import com.galleza.ralmevel.api.entity.Resource;
import com.galleza.ralmevel.api.entity.Schedule;
import com.galleza.ralmevel.api.entity.ScheduleItem;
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
import com.ralmevel.cloud.gui.actor.epg.PlayPosterActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.AcquisitionUtil;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.ReminderManager;
import com.ralmevel.cloud.managers.checkers.BaseParentControlChecker;
import com.ralmevel.cloud.managers.checkers.ParentControlChecker;
import com.ralmevel.cloud.utils.LocalizationUtils;
import com.ralmevel.cloud.utils.TimeUtils;
import com.ralmevel.cloud.utils.VideoInfo;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class ReminderCardActor extends TileBaseGroup implements Observer, ITriggerable.TriggerListener<BaseActor> {
    private static final String TAG = ReminderCardActor.class.getSimpleName();

    private Reminder reminder;
    private PlayPosterActor posterActor = null;
    private ReminderInfoActor infoActor = null;
    private MenuActor cancelReminderActor = null;
    private Drawable background;
    
    /**
     * Earliest schedule starting at or after the reminder start; only ever replaced by an earlier
     * candidate, never reset to null.
     */
    private Schedule currentSchedule;
    private EPG currentChannel;
    private ScheduleItem scheduleItem;
    
    /**
     * Released and nulled in internalDispose; nothing here assigns it.
     */
    private AcquisitionUtil acquisitionUtil;
    
    private String streamUrl;
    
    private long currentTime, endTime;
    private ReminderManager mManager = RalmevelApp.reminders();
    
    public ReminderCardActor(Skin skin, Reminder reminder, float ppu) {
        super(skin, TileBaseGroupStyle.class, ppu);
        this.reminder = reminder;
        // Subscriptions come before the requests in load() so that no response can arrive while
        // the card is still unregistered.
        mManager.addObserver(this);
        initializeReminderCard();
        ApiFacade.api().register(this);
        // Assigned after the children are built; drawChildren skips the strip while it is null.
        background = getDrawableRegion("interface", "normal_epg");
    }

    private void initializeReminderCard() {
        infoActor = new ReminderInfoActor(skin, true);       
        infoActor.setTitle(reminder.title);
        infoActor.setTime(TimeUtils.timeToString(reminder.start, TimeUtils.getCommonTimeFormatHoursMinutes()));
        infoActor.setText(reminder.description);
        infoActor.setEnableScrollHighlight(true);
        addActor(infoActor, 1, 0, 2, 1);

        posterActor = new PlayPosterActor(skin);
        posterActor.setBlackDrawableVisible(true);
        posterActor.setFrameHighlight(true);
        posterActor.setOnTriggeredListener(this);
        addActor(posterActor, 0, 0, 1, 1);
        setStartHighlightActor(posterActor);

        // With no program the URL stays null and resourceTime stays 0, so the poster keeps no
        // image rather than loading one.
        String url = null;
        long resourceTime = 0;
        if (reminder.program != null) {
            Resource resource = reminder.program.getTilePictureResource();
            url = RalmevelApp.getDataManager().getResourceURL(resource);
            resourceTime = resource.last_update_time;
        }
        if (!StringUtils.isEmpty(url)) {
            posterActor.setImageUrl(url, resourceTime);
        }

        cancelReminderActor = new MenuActor(tr("cancel"), getDrawableRegion("interface", "remove_reminder"), skin);
        cancelReminderActor.setMenuActorTriggeredListener(new MenuActor.MenuActorClickedListener() {
            @Override
            public void onMenuActorClicked(MenuActor actor) {
            	// Only asks the manager to remove the reminder; the card reacts once the manager
            	// notifies it (see update).
            	mManager.requestRemoveReminder(reminder.id);                
            }                          
        });  
        addActor(cancelReminderActor, 3, 0);

        // Layout runs once here, after all three children have been added at their grid cells.
        updateBox();
        load();
    }
    
    private void load(){
    	Channel.ChannelsList list = RalmevelApp.getDataManager().getChannelsList();
    	Channel channel = list.getChannelByEpgChannelId(reminder.epg_channel_id);
    	// If the reminder's EPG channel is not in the channels list, no request is sent at all, so
    	// streamUrl, currentChannel and scheduleItem stay null and the poster never becomes
    	// playable.
    	if(channel!=null){
    		currentTime = System.currentTimeMillis();                
            endTime = TimeUtils.addDays(currentTime, 1);
            // Asks for schedules from now until one day later; the response comes back through
            // update() and the EPG case of handleResponse.
            Query.QueryBuilder scheduleQueryBuilder = ApiQuery.getSchedules(reminder.epg_channel_id, currentTime, endTime);
            ApiFacade.api().lighthouseRequest(scheduleQueryBuilder, EPG.EPGs.class);
            
            // Picks a DASH or HLS stream resource depending on device support; without one, an
            // error popup replaces the URL request.
            Resource resourceHLS = channel.getStreamResource(RalmevelApp.deviceSupportDASH());
            if(resourceHLS != null){
            	Query.QueryBuilder resourceQueryBuilder = ApiQuery.getResourceUrl2(channel.id, resourceHLS.id);
            	ApiFacade.api().lighthouseRequest2(resourceQueryBuilder);
            } else {
				RalmevelApp.getInstance().showPopup(LF.tre("error", "no_stream", "title"), LF.tre("error", "no_stream", "msg"), 5);
			}
    	}
    }

    /**
     * Switching play off also clears the substrate and both substrates, so no stale play icon
     * stays on the poster.
     */
    public void showPlayButton(boolean value){
    	posterActor.setTriggerable(value);
    	if(value){
    		posterActor.setSubstrates(getDrawableRegion("interface", "play"), getDrawableRegion("interface", "play_selected"));
    	}
    	else {
    		posterActor.setSubstrate(null);
    		posterActor.setSubstrates(null, null);
    	}
    	
    }

    @Override
    public void internalDispose() {
        if (acquisitionUtil != null) {
            acquisitionUtil.dispose();
            acquisitionUtil = null;
        }
        ApiFacade.api().unregister(this);
        mManager.deleteObserver(this);
        super.internalDispose();
    }
    
    /**
     * Dispatches on the query id of the answered request; ids not listed here are ignored.
     */
    private void handleResponse(NotificationMessage msg) {
        switch (msg.query.id) {
            case 4354:
                final Url2 urlObj = (Url2) msg.response;
                streamUrl = urlObj.data;
                // Play is offered only when the URL is non-empty and the current time in seconds
                // has reached reminder.start; a reminder still in the future keeps the button off.
                showPlayButton(!StringUtils.isEmpty(streamUrl) && System.currentTimeMillis() / 1000 >= reminder.start);
            	break;

            case 5911:
                EPG.EPGs epgs = (EPG.EPGs) msg.response;
                
                // currentChannel is reassigned only when the response holds a channel list, so a
                // response without one keeps the earlier value.
                if (epgs.channels != null) {
                    currentChannel = epgs.channels.getEPGByEPGChannelId(reminder.epg_channel_id);
                }

                if(currentChannel != null){
                	if (currentChannel.schedule != null) {
                        // Chooses the earliest schedule that starts at or after the reminder
                        // start. For a reminder start of 1000 and schedules at 900, 1200 and 1100,
                        // 900 is skipped, 1200 is taken first and then replaced by 1100.
                        for (Schedule s : currentChannel.schedule) {
                            if (s.start >= reminder.start) {
                            	if(currentSchedule == null){
                            		currentSchedule = s;
                            	}
                            	else if(s.start < currentSchedule.start){
                            		currentSchedule = s;
                            	}
                            }
                        }
                    }
                }

                // The schedule item is needed later by onTriggered for parental control and for
                // the player's start and end times.
                if(currentSchedule!=null){
                	Query.QueryBuilder query = ApiQuery.getScheduleItem(currentSchedule.getID());
                    ApiFacade.api().lighthouseRequest(query, ScheduleItem.ScheduleItemResult.class);
                }

               break;

            case 4122:
                ScheduleItem.ScheduleItemResult response = (ScheduleItem.ScheduleItemResult) msg.response;
                scheduleItem = response.schedule_item;
               break;
        }
    }

    @Override
    public void update(Observable observable, final Object data) {
        if (observable == mManager) {
            // Once the manager no longer holds this reminder the card stops listening to it; API
            // messages still arrive until internalDispose.
            if (!mManager.hasReminder(reminder)) {
                mManager.deleteObserver(this);
            }
        } else if (ApiFacade.isSender(observable)) {
            // API notifications may come from another thread, so parsing and UI changes are posted
            // to the render thread with data captured as final.
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    NotificationMessage msg = (NotificationMessage) data;
                    if (msg.successful) {
                        handleResponse(msg);
                    } else {
                        handleError(msg);
                    }
                }
            });
        }
    }
    
    private void handleError(NotificationMessage msg){
        if(msg.error!=null){
             GdxUtils.error(TAG, "msg.error", msg.error);

             // Entitlement errors get a subscription popup whose text is formatted with the
             // subscribe URL; any other error shows its localized message under a generic header.
             if (ErrorUtils.isRequireAcqurition(msg.error)) {
            	 RalmevelApp app = RalmevelApp.getInstance();
             	 String subscribeURL = RalmevelApp.getDataManager().getSubscribeURL();
             	 Channel channel = RalmevelApp.getDataManager().getChannelsList().getChannelById(reminder.channel_id);
             	 String channelName = "";
             	 if(channel != null){
             		channelName = channel.getLocalizedDescription(LF.l());             		
             	 } else {
             		channelName = LF.trg("channel_name_empty");
             	 }
             	 String title = LocalizationUtils.noEntitlementTitle(reminder);
				 String text = String.format(LF.tre("no_entitlement", "text"), subscribeURL);

             	 app.showPopup(title, text, 10);

             } else {
            	 if(msg.error!=null){
            		 RalmevelApp.getInstance().showPopup(LF.trg("error_header"), msg.error.getLocalizedMessage(), 5);
            	 }
             }
        }
    }
    
    @Override
    public void onTriggered(BaseActor sender) {
        if (sender == posterActor) {
        	// Copies the fields into final locals so the asynchronous check and player launch use
        	// the values present at the moment of the tap.
        	final String url = streamUrl;
        	final ScheduleItem item = scheduleItem;
        	final EPG channel = currentChannel;
        	if(!StringUtils.isEmpty(url) && item != null && channel != null){
        		// Parental control is checked against the schedule item's channel; a failed check
        		// silently does nothing.
        		ParentControlChecker checker = new ParentControlChecker(item.channel);
        		checker.setListener(new BaseParentControlChecker.Listener<Asset>() {
					@Override
					public void success(BaseParentControlChecker<Asset> checker, final Asset movie) {
						GdxUtils.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                VideoInfo info = VideoInfo.createInfo();
                                info.title = movie.getLocalizedTitle(LF.l());
                                info.url = url;
                                info.type = VideoInfo.StreamType.LIVE_TV;
                                info.asset = item.channel;
                                info.epg = channel;
                                info.timeStart = item.start;
                                // The end time is the item's start plus its duration, both taken
                                // from the schedule item rather than the reminder.
                                info.timeEnd = item.start + item.duration;
                                RalmevelApp.getInstance().getVideoPlayer().openVideoPlayer(info);
                            }
                        });
						
					}
					@Override
					public void failure(BaseParentControlChecker<Asset> checker) {}
				});
        		checker.startChecking();
        	}
        }
    }
    
    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        if(background != null){
            float ppu = getPpu();
            float interval = getInterval();
            float radius = RalmevelApp.getInstance().radius;
            // Background strip starts one radius before the right edge of the first cell and is
            // interval plus two radii wide. With ppu 100, interval 10 and radius 8 it spans x 102
            // to 128 and y 10 to 110.
            float startX = interval + ppu - radius;
            float startY = interval;
            float endX = interval + ppu + interval + radius;
            float endY = interval + ppu;
            background.draw(batch, startX, startY, endX - startX, endY - startY);
        }
        // The strip is drawn first so the children are painted over it.
        super.drawChildren(batch, parentAlpha);
    }
    
}
