/*
 * A label image that cycles through a list of items on a timer and, when triggered, fetches
 * details for the item on show and opens a matching screen or channel. Items come from
 * addRotateItem or from a banner request made by createListByShowCase. The actor observes the API
 * facade and handles only replies tagged with itself, posting each one to the render thread before
 * it touches the item list. internalDispose unregisters the observer and cancels the timer, whose
 * thread otherwise keeps scheduling rotations.
 */
package com.ralmevel.cloud.gui.actor.common;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Banner;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Movie;
import com.galleza.ralmevel.api.entity.Resource;
import com.galleza.ralmevel.api.query.Query;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.channels.ChannelActor;
import com.ralmevel.cloud.gui.actor.skin2.BaseActorStyle;
import com.ralmevel.cloud.gui.actor.skin2.RotatableLabelImageActorStyle;
import com.ralmevel.cloud.gui.actor.utils.ExtTimerTask;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.quadtree.Showcase;
import com.ralmevel.cloud.gui.screen.OneMovieScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

public class RotatableLabelImageActor extends LabelImageActor implements Observer {
    private final List<RotateItem> itemsList = new ArrayList<RotateItem>();

    /**
     * Item last shown, which trigger acts on. currentItemNum is the index of the next item to
     * show.
     */
    private RotateItem currentItem;
    private int currentItemNum = 0;
    private final Timer timer;
    /**
     * Milliseconds used for both the first delay and the repeat interval. It is read only when the
     * constructor schedules the task.
     */
    private long rotationPeriod = 7000;

    /**
     * Calls changeItem on the render thread (ExtTimerTask posts it there from the timer thread).
     */
    private static class ScheduleUpdateTask extends ExtTimerTask<RotatableLabelImageActor> {

        public ScheduleUpdateTask(RotatableLabelImageActor val) {
            super(val);
        }

        @Override
        protected void action(final RotatableLabelImageActor val) {
            val.changeItem();
        }
    }

    public RotatableLabelImageActor(Skin skin, String text1, String text2, String text3) {
        super(skin, RotatableLabelImageActorStyle.class, text1, text2, text3);
        setShowSubstrate(false);
        timer = new Timer();
        // The item list is still empty at this point, so this call shows nothing.
        changeItem();
        scheduleUpdate();
        setTriggerable(true);
        // The matching unregister is in internalDispose.
        ApiFacade.api().register(this);
    }

    public void createListByShowCase(String showCaseName) {
        final Showcase.ShowcaseList scl = RalmevelApp.getDataManager().getShowcasesList();
        final Showcase shc = scl.getShowcase(showCaseName);
        // An unknown showcase name sends no request and leaves the list as it is.
        if (shc != null) {
            final Query.QueryBuilder qb = ApiQuery.getBanners(shc.id);
            qb.tag(this);
            ApiFacade.api().lighthouseRequest(qb, Banner.BannerCollection.class);
        }
    }

    @Override
    public void internalDispose() {
        clearChildren();
        ApiFacade.api().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        super.internalDispose();
    }

    private void showWindow(Movie movie) {
        // Movies open the movie screen, and YouTube items and channels each load a ChannelActor.
        // Any other kind does nothing.
        if (movie.isMovie()) {
            RalmevelApp.getInstance().showScreen(OneMovieScreen.class, true);
            final OneMovieScreen movieScreen = RalmevelApp.getInstance().getScreen(OneMovieScreen.class);
            // Screen coordinates of this actor's bottom-left corner, converted from local to stage
            // to screen, passed to the movie screen as the animation origin.
            final Vector2 animationOgigin = getRalmevelStage().stageToScreenCoordinates(localToStageCoordinates(new Vector2(0f, 0f)));
            movieScreen.setParameters(skin, movie, animationOgigin);
            RalmevelApp.getInstance().getStatusBar().addToHeader(movie.getLocalizedTitle(LF.l()));
        } else if (movie.isYoutube()) {
            final Channel tvChannel = new Channel();
            tvChannel.id = movie.id;
            tvChannel.resources = movie.resources;
            final ChannelActor channelActor = new ChannelActor(getSkin(), tvChannel);
            channelActor.loadChannel();
        } else if (movie.isChannel()) {
            final Channel.ChannelsList channelList = RalmevelApp.getDataManager().getChannelsList();
            Channel channel = channelList.getChannelById(movie.id);
            // Falls back to a channel built from the movie when the channel list has no entry with
            // that id.
            if (channel == null) {
                channel = new Channel(movie);
            }
            final ChannelActor channelActor = new ChannelActor(getSkin(), channel);
            channelActor.setShowLabel(false);
            channelActor.loadChannel();
        }
    }

    private void scheduleUpdate() {
        if (timer != null) {
            timer.schedule(new ScheduleUpdateTask(this), rotationPeriod, rotationPeriod);
        }
    }

    public void addRotateItem(RotateItem newItem) {
        itemsList.add(newItem);
    }

    public void changeItem() {
        // With an empty list nothing changes. Example with three items and currentItemNum 2: item
        // 2 is shown and the index wraps to 0.
        if (itemsList.size() != 0) {
            currentItem = itemsList.get(currentItemNum);
            currentItemNum++;

            if (currentItemNum >= itemsList.size()) {
                currentItemNum = 0;
            }
            updateView();
        }
    }

    @Override
    public void trigger() {
        if (currentItem != null) {
            // An AssetID of zero counts as unset, so the external id is tried next; with neither,
            // no request is made. The reply arrives later through update.
            if (currentItem.AssetID != null && currentItem.AssetID.intValue() != 0) {
                final Query.QueryBuilder qb = ApiQuery.getMovieInfo(currentItem.AssetID);
                qb.tag(this);
                ApiFacade.api().lighthouseRequest(qb, Movie.Movies.class);
            } else if (currentItem.AssetExtID != null) {
                final Query.QueryBuilder qb = ApiQuery.getAssetInfoByExtID(currentItem.AssetExtID);
                qb.tag(this);
                ApiFacade.api().lighthouseRequest(qb, Movie.Movies.class);
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Every notification from the API facade is treated as a NotificationMessage.
        final NotificationMessage msg = (NotificationMessage) o;
        // Tags are compared by identity, so only queries tagged with this instance are handled.
        // Handled on the render thread, where the timer's changeItem reads the items.
        if (msg.query.tag == this) {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (msg.successful) { // response
                        handleResponse(msg);
                    } else { // error
                        handleError(msg);
                    }
                }
            });
        }
    }

    private void handleError(final NotificationMessage msg) {
    }

    private void handleResponse(final NotificationMessage msg) {
        // Replies are told apart by query id: 4121 is read as a banner collection and 4120 as a
        // movie list. Other ids are ignored.
        switch (msg.query.id) {
            case 4121: {
                final Banner.BannerCollection baners = (Banner.BannerCollection) msg.response;
                updateBanners(baners);
                break;
            }
            case 4120: {
                final Movie.Movies response = (Movie.Movies) msg.response;
                final List<Movie> movies = response.collection;
                // Only the first movie of the reply is opened, and an empty list opens nothing.
                if (movies.size() > 0) {
                    showWindow(movies.get(0));
                }
                break;
            }
        }
    }

    private void updateBanners(final Banner.BannerCollection banersList) {
        // Each banner is appended after any existing items, with AssetID 0 and no external id.
        // Nothing is cleared first.
        for (final Banner baner : banersList.collection) {
            final Resource imageResources = baner.getImageBanner();
            final String imageUrl = RalmevelApp.getDataManager().getResourceURL(imageResources);

            addRotateItem(new RotateItem(baner.banner_title, imageUrl, imageResources.last_update_time, 0));
        }
    }

    private void updateView() {
        if (currentItem != null) {
            // The substrate that the constructor turned off is shown only once an item exists.
            setShowSubstrate(true);
            setText(currentItem.title, null, null);
            setImageUrl(currentItem.imageSrc, currentItem.resTime);
        }
    }

    @Override
    protected void updateContent(BaseActorStyle s) {
        super.updateContent(s);
        final RotatableLabelImageActorStyle style = (RotatableLabelImageActorStyle) s;
        // Takes the substrate drawable from the style on each content update.
        substrate = style.substrate;
    }

    public static class RotateItem {
        public final String title;
        public final long resTime;
        public final String imageSrc;
        final Number AssetID;
        public final String AssetExtID;

        /**
         * Leaves AssetExtID null, so trigger can use only AssetID for this item.
         */
        public RotateItem(String title, String imageSrc, long resTime, Number AssetID) {
            this.title = title;
            this.resTime = resTime;
            this.imageSrc = imageSrc;
            this.AssetID = AssetID;
            this.AssetExtID = null;
        }

        public RotateItem(String title, String imageSrc, long resTime, Number AssetID, String _assetExtID) {
            this.title = title;
            this.resTime = resTime;
            this.imageSrc = imageSrc;
            this.AssetID = AssetID;
            this.AssetExtID = _assetExtID;
        }
    }
}
