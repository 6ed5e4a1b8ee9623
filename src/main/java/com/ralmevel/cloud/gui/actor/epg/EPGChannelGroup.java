/*
 * Builds an EPG card for one live channel as a grid of tiles: a poster tile, an info tile and,
 * once load() runs, a favorite tile. The constructor registers the group as an API observer and
 * sends a resource-URL request tagged with itself. update() keeps only notifications carrying that
 * tag and passes them through GdxUtils.postRunnable. A successful answer stores the stream URL and
 * makes the poster triggerable, and an error shows a popup. Triggering the poster afterwards runs
 * a parental control check, and only its success opens the video player with live TV playback
 * info.
 */
package com.ralmevel.cloud.gui.actor.epg;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Asset;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Resource;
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
import com.ralmevel.cloud.gui.actor.epg.data.IEPGModel;
import com.ralmevel.cloud.gui.actor.favorite.FavoriteControllerActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.EPGCardGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.AcquisitionUtil;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.managers.checkers.BaseParentControlChecker;
import com.ralmevel.cloud.managers.checkers.ParentControlChecker;
import com.ralmevel.cloud.utils.LocalizationUtils;
import com.ralmevel.cloud.utils.VideoInfo;

import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

public class EPGChannelGroup extends TileBaseGroup implements MenuActor.MenuActorClickedListener, ITriggerable.TriggerListener<BaseActor>, Observer {

    private static final String TAG = EPGChannelGroup.class.getSimpleName();

    private IEPGModel dataModelForCard;
    private PlayPosterActor posterActor = null;
    private EPGInfoActor infoActor = null;
    private MenuActor playActor = null;
    private FavoriteControllerActor favoriteActor = null;
    private AcquisitionUtil acquisitionUtil;

    /**
     * Stays empty until a stream URL response arrives, and both play paths check it, so triggering
     * before then does nothing.
     */
    private String mStreamUrl = "";
    private Channel channel;

    private Drawable background;


    /**
     * channel must be assigned before initializeEPGChannel, because load() reads it. background is
     * set afterwards, so drawChildren skips the background until then.
     */
    public EPGChannelGroup(Skin skin, Channel channel, float ppu) {
        super(skin, EPGCardGroupStyle.class, ppu);
        this.channel = channel;
        initializeEPGChannel();

        background = this.getDrawableRegion("interface", "normal_epg");
    }

    private void initializeEPGChannel() {
        // Registration comes before load() sends its request, so the response notification can
        // reach update().
        ApiFacade.api().register(this);
        posterActor = new PlayPosterActor(skin);
        posterActor.setBlackDrawableVisible(false);
        posterActor.setFrameHighlight(true);
        posterActor.setOnTriggeredListener(this);
        addActor(posterActor, 0, 0, 2, 2);

        infoActor = new EPGInfoActor(skin, false, null);
        infoActor.setEnableScrollHighlight(true);
        addActor(infoActor, 2, 0, 4, 2);

        setStartHighlightActor(posterActor);

        updateBox();
        GdxUtils.requestRendering();
        // load() runs last because it sets the poster image and fills infoActor, so both actors
        // must already exist.
        load();
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        if (background != null) {
            // the background also covers the favorite tile once it has been added
            float wCells = favoriteActor != null ? 8 : 6;
            float hCells = 2;
            // The span is the cells plus one gap on each side of every cell. For example, ppu 100
            // and interval 10 give 8·100 + 9·10 = 890 with the favorite tile, and 6·100 + 7·10 =
            // 670 without it.
            float width = getPpu() * wCells + getInterval() * (wCells + 1);
            float height = getPpu() * hCells + getInterval() * (hCells + 1);
            background.draw(batch, 0, 0, width, height);
        }
        super.drawChildren(batch, parentAlpha);
    }

    private void load() {
        // request the stream url of the channel, using either the HLS or the DASH resource
        Resource resource = channel.getStreamResource(RalmevelApp.deviceSupportDASH());
        if (resource != null) {
            Query.QueryBuilder query = ApiQuery.getResourceUrl2(channel.id, resource.id);
            // update() compares this tag by identity, so the group ignores notifications for other
            // observers' requests.
            query.tag(this);
            ApiFacade.api().lighthouseRequest2(query);

        } else {
            // no stream resource attached to the channel
            RalmevelApp.getInstance().showPopup(
                    LF.tre("error", "no_stream", "title"),
                    LF.tre("error", "no_stream", "msg"),
                    5);
        }

        // load thumbnail image related with the channel
        resource = channel.getTilePictureResource();
        String url = RalmevelApp.getDataManager().getImageURL(resource, 180, 180, Resource.Scale.NONE);
        // Both checks are needed: the image is set only with a non-empty URL, and last_update_time
        // is read from the resource.
        if (!StringUtils.isEmpty(url) && resource != null) {
            posterActor.setImageUrl(url, resource.last_update_time);
            posterActor.setUseAlpha(false);
        }
        // From this point drawChildren widens the background from 6 to 8 cells. The updateBox call
        // below recomputes the layout with the third tile.
        favoriteActor = new FavoriteControllerActor(skin, channel.id);
        addActor(favoriteActor, 6, 0, 2, 2);

        fillInfoActor();

        this.updateBox();
        GdxUtils.requestRendering();
    }

    /**
     * Stores the model and refreshes the info title, which fillInfoActor takes from the channel
     * alone.
     */
    void setCardsDataModel(IEPGModel dataModel) {
        dataModelForCard = dataModel;
        fillInfoActor();
    }

    /**
     * Shows the channel's localized title. A later schedule response can replace both the title
     * and the text.
     */
    private void fillInfoActor() {
        infoActor.setTitle(channel.getLocalizedTitle(LF.l()));
    }

    @Override
    public void onTriggered(BaseActor sender) {
        if (sender == posterActor && !StringUtils.isEmpty(mStreamUrl)) {
            // parental control check
            ParentControlChecker checker = new ParentControlChecker(channel);
            checker.setListener(new BaseParentControlChecker.Listener<Asset>() {
                @Override
                public void success(BaseParentControlChecker<Asset> checker, final Asset asset) {
                    GdxUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Opening the player is deferred through GdxUtils.postRunnable, the
                            // same way update() defers its handling of API notifications.
                            RalmevelApp.VideoPlayer videoPlayer = RalmevelApp.getInstance().getVideoPlayer();
                            VideoInfo videoInfo = VideoInfo.createInfo();
                            videoInfo.title = asset.getLocalizedTitle(LF.l());
                            videoInfo.url = mStreamUrl;
                            // The title comes from the asset returned by the checker, while the
                            // asset field gets the channel itself.
                            videoInfo.asset = channel;
                            // Start time is in whole seconds, truncated by integer division. For
                            // example, 5,999 ms becomes 5.
                            videoInfo.timeStart = System.currentTimeMillis() / 1000L;
                            videoInfo.type = VideoInfo.StreamType.LIVE_TV;
                            videoPlayer.openVideoPlayer(videoInfo);
                        }
                    });
                }

                @Override
                public void failure(BaseParentControlChecker<Asset> checker) {
                }
            });
            // Start checking
            checker.startChecking();

        }
    }

    @Override
    public void onMenuActorClicked(MenuActor actor) {
        if (actor == playActor && !StringUtils.isEmpty(mStreamUrl)) {
            ParentControlChecker checker = new ParentControlChecker(channel);
            checker.setListener(new BaseParentControlChecker.Listener<Asset>() {
                @Override
                public void success(BaseParentControlChecker<Asset> checker, final Asset asset) {
                    GdxUtils.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            RalmevelApp.VideoPlayer videoPlayer = RalmevelApp.getInstance().getVideoPlayer();
                            VideoInfo videoInfo = VideoInfo.createInfo();
                            videoInfo.title = asset.getLocalizedTitle(LF.l());
                            videoInfo.url = mStreamUrl;
                            videoInfo.asset = channel;
                            videoInfo.timeStart = System.currentTimeMillis() / 1000L;
                            videoInfo.type = VideoInfo.StreamType.LIVE_TV;
                            videoPlayer.openVideoPlayer(videoInfo);
                        }
                    });
                }

                @Override
                public void failure(BaseParentControlChecker<Asset> checker) {
                }
            });
            // Start checking
            checker.startChecking();
        }
    }

    /**
     * Dispatches on the query id. The first two cases carry the stream URL in different response
     * types (Url.url and Url2.data), and the third carries the current schedule item. Any other id
     * is ignored. Each cast relies on the id matching its response type; otherwise a
     * ClassCastException is thrown.
     */
    private void handleResponse(NotificationMessage msg) {
        Object html = null;
        String url;
        switch (msg.query.id) {
            case 4099:
                html = msg.response;
                url = ((Url) html).url;
                setStreamUrl(url);
                break;
            case 4354:
                html = msg.response;
                url = ((Url2) html).data;
                setStreamUrl(url);
                break;
            case 4122:
                // Either schedule item set - or no schedule item returned (channel does not broadcast at the moment)
                html = msg.response;
                ScheduleItem.ScheduleItemResult sir = (ScheduleItem.ScheduleItemResult) html;
                ScheduleItem item = sir.schedule_item;

                // The title and description are replaced only when both an item and its program
                // exist. Otherwise the channel title from fillInfoActor stays.
                if (item != null) {
                    if (item.program != null) {
                        infoActor.setTitle(item.getTitle(true, LF.l()));
                        infoActor.setText(item.getDesc(true, LF.l()));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Besides storing the URL, this enables triggering and gives the poster play substrates, which
     * PlayPosterActor swaps according to highlight.
     */
    private void setStreamUrl(String aStreamURL) {
        mStreamUrl = aStreamURL;
        posterActor.setTriggerable(true);
        posterActor.setSubstrates(this.getDrawableRegion("interface","play") , this.getDrawableRegion("interface","play_selected"));
    }

    /**
     * Does nothing for a null error. An acquisition-required error shows a no-entitlement popup
     * that includes the subscribe URL. Any other error shows a generic header with the error's
     * localized message.
     */
    private void handleError(NotificationMessage msg) {
        if (msg.error != null) {
            GdxUtils.error(TAG, "msg.error", msg.error);

            if (ErrorUtils.isRequireAcqurition(msg.error)) {
                RalmevelApp ralmevelApp = RalmevelApp.getInstance();
                String url = RalmevelApp.getDataManager().getSubscribeURL();

                String title = LocalizationUtils.noEntitlementTitle(channel);
                // The localized no_entitlement text must contain one format placeholder, because
                // the URL is the only argument.
                String msgText = String.format(LF.tre("no_entitlement", "text"), url);
                ralmevelApp.showPopup(title, msgText, 10);
            } else if (msg.error != null) {
                RalmevelApp.getInstance().showPopup(
                        LF.trg("error_header"),
                        msg.error.getLocalizedMessage(),
                        5);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        final NotificationMessage msg = (NotificationMessage) data;
        if (msg.query.tag == this) {
            // msg is final so the deferred runnable can capture it. Success and error handling
            // both run inside that runnable.
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (msg.successful)
                        handleResponse(msg);
                    else {
                        handleError(msg);
                    }
                }
            });
        }
    }

    @Override
    public void internalDispose() {
        if (acquisitionUtil != null) {
            acquisitionUtil.dispose();
            acquisitionUtil = null;
        }
        ApiFacade.api().unregister(this);
        super.internalDispose();
    }

    @Override
    protected void onInvalidMoving(BaseActor newHighlight, int minX, int maxX, int minY,
                                   int maxY) {
        if (newHighlight == null) {
            final ILayoutManager manager = obtainLayoutManager();
            if (manager != null) {
                setVisible(false);
                manager.popLayout(this);
            }
        }
    }

    @Override
    public boolean onBackButton() {
        setVisible(false);
        return super.onBackButton();
    }
}
