/*
 * Builds a scrolling programme guide: a fixed column of channel actors on the left and a group of
 * programme card actors to its right, placed by time along X and by channel row along Y.
 * SegmentLoader fetches EPG lists as the camera moves and feeds them into the data model. The
 * model's listener callbacks move the highlight, shift the camera and invalidate the move box.
 * setCullingArea is the central rebuild step: it asks the model for the objects inside the visible
 * time and row window, recycles card actors through a pool, and positions them with EPGTimeMapper.
 * Arrow keys are routed by the Status field either to channel-column navigation or to the model's
 * highlight moves. A one-second timer refreshes the current time and the time line, and recentres
 * the camera while in current-time mode.
 */
package com.ralmevel.cloud.gui.actor.epg;

import com.galleza.gdxuil.utils.LongUtils;
import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.EPG;
import com.galleza.ralmevel.api.entity.Reminder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.font.FontStorage;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.BaseGroup;
import com.ralmevel.cloud.gui.actor.common.ImageActor;
import com.ralmevel.cloud.gui.actor.epg.data.EPGDataModel;
import com.ralmevel.cloud.gui.actor.epg.data.EPGDataStorage;
import com.ralmevel.cloud.gui.actor.epg.data.EPGTimeMapper;
import com.ralmevel.cloud.gui.actor.epg.data.EpgCardObject;
import com.ralmevel.cloud.gui.actor.epg.data.IEPGModel;
import com.ralmevel.cloud.gui.actor.epg.data.SegmentLoader;
import com.ralmevel.cloud.gui.actor.interfaces.ICameraController;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.EPGGroupStyle;
import com.ralmevel.cloud.gui.actor.skin2.EmptyActorStyle;
import com.ralmevel.cloud.gui.actor.utils.ActorUtils;
import com.ralmevel.cloud.gui.actor.utils.ExtTimerTask;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.actor.utils.IntervalUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.gui.stage.RalmevelStage;
import com.ralmevel.cloud.gui.utils.FloatBox;
import com.ralmevel.cloud.gui.utils.PpuCalc;
import com.ralmevel.cloud.gui.utils.Size;
import com.ralmevel.cloud.managers.FavoriteManager;
import com.ralmevel.cloud.utils.FloatUtils;
import com.ralmevel.cloud.utils.GraphicsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import ua.com.integer.dde.res.screen.AbstractScreen;

/**
 * The channel column and the cards group are both children of this group, and the cards group is
 * offset right by cardsOffset. Card X values are therefore local to cardsGroup and must have
 * cardsOffset or cardsGroup.getX() added before they are compared with the camera.
 */
public class EPGGroup extends BaseGroup {

    private static final String TAG = EPGGroup.class.getSimpleName();
    /**
     * initGroup schedules CurrentTimeTask on this timer with a one-second delay and a one-second
     * period, and internalDispose cancels it. java.util.Timer runs the task on its own thread, not
     * the render thread.
     */
    private final Timer currentTimeTimer = new Timer();
    /**
     * Holds the channel actor that updateBackButtonPosition last narrowed to make room for the
     * back button, so the next call can restore its full width.
     */
    private BaseActor backButtonChannel;

    /**
     * Holds the detail group that is currently open, either an EPGCardGroup or an EPGChannelGroup,
     * or null when none is open. clearCard removes it, disposes it and resets this field to null.
     */
    private BaseGroup cardActor;

    /**
     * Stores wall-clock time in whole seconds, as computed by updateCurrentTime.
     */
    private long currentTime;

    private Group channelsGroup;
    private Group cardsGroup;
    /**
     * Holds the model object the highlight belongs on. It can be set before any actor exists for
     * it; needToUpdateHighlight then tells restoreHighlight to apply it once setCullingArea has
     * created the actor.
     */
    private EpgCardObject highlightObject;

    private ImageActor timeLineActor = null;

    /**
     * Row-ordered channel actors. The list index equals each actor's _tileY, and
     * handleMovingChannel relies on this when it calls channelActors.get(tileY ± 1).
     */
    private final List<BaseActor> channelActors = new ArrayList<BaseActor>();
    /**
     * Pooled card actors currently attached to cardsGroup. These are the actors setCullingArea
     * keeps, releases and lays out.
     */
    private final List<EPGCardActor> cardActors = new ArrayList<EPGCardActor>();
    /**
     * Every actor the pool has ever created, whether in use or sitting free.
     * internalDisposeChildren disposes them from here, because freeing an actor to the pool does
     * not dispose it.
     */
    private final Set<BaseActor> disposableCardActors = new HashSet<BaseActor>();

    /**
     * Maps each model object to its on-screen actor, and contains entries only for objects that
     * currently have an actor. updateHighlightObject and restoreHighlight use a missing entry to
     * detect that a target is not built yet.
     */
    private final Map<EpgCardObject, EPGCardActor> mapper = new HashMap<EpgCardObject, EPGCardActor>();
    /**
     * The group starts in BACK_BUTTON mode, so the first arrow key goes to channel navigation.
     */
    private Status status = Status.BACK_BUTTON;

    private final FontStorage cardFontStorage = new FontStorage();
    private final FontStorage channelFontStorage = new FontStorage();
    /**
     * Set when the highlight target has no actor yet; restoreHighlight clears it once the actor
     * appears.
     */
    private boolean needToUpdateHighlight = false;
    /**
     * The double-underscore fields are scratch objects reused on every call to avoid per-frame
     * allocation. Their contents are only valid within the method that filled them.
     */
    private final List<EPGCardActor> __removedActors = new ArrayList<EPGCardActor>();
    private final Rectangle __cardsCullingArea = new Rectangle();
    private final Vector2 __hitPoint = new Vector2();
    private FloatBox __moveCamera = new FloatBox();
    /**
     * Holds a pending delayed slide animation and its accumulated X offset, used only by the
     * delayed branch of runAnimationForEpgItem. A new delayed slide removes the pending one and
     * absorbs its offset.
     */
    private Action previousAnimationAction = null;
    private float previousAnimationXDelta = 0f;
    private final List<BaseActor> __findChannelsActors = new ArrayList<BaseActor>();
    /**
     * Callbacks from the data model. They reach the camera, the loader and the stage through this
     * group's fields.
     */
    private final IEPGModel.Listener modelListener = new IEPGModel.Listener() {
        @Override
        public void modelReloaded() {
            GdxUtils.log(TAG, "modelReloaded");
            // The move box depends on the model's min and max time, so it is invalidated before
            // the stage recomputes the culling area and rebuilds the cards.
            invalidateMoveBox();
            RalmevelStage stage = getRalmevelStage();
            if (stage != null) {
                stage.updateCullingArea();
            }
        }

        // Mirrors loadRight on the other side of the highlight, but passes false as the third flag
        // where loadRight passes true.
        @Override
        public void loadLeft() {
            // the row has nothing loaded before the highlight: the piece that ends where it starts
            segmentLoader.tryToLoad(ralmevelDataModel.getHighlight().start() - 1, ralmevelDataModel.getHighlight().start(), false, false);
        }

        // Requests the one-unit span that starts where the highlight ends, which lies just past
        // the right edge of what the row has loaded.
        @Override
        public void loadRight() {
            segmentLoader.tryToLoad(ralmevelDataModel.getHighlight().end(), ralmevelDataModel.getHighlight().end() + 1, true, false);
        }

        // moveState is passed through to updateHighlightObject, which uses it to pick how the
        // camera follows the new highlight. The culling area is then refreshed so that cards are
        // built for the new camera position.
        @Override
        public void highlightObjectUpdated(EpgCardObject object, int moveState, long startTime) {
            GdxUtils.log(TAG, "highlightObjectUpdated=" + object);
            updateHighlightObject(object, moveState);
            ICameraController cameraController = obtainCameraController();
            if (cameraController != null) {
                cameraController.updateCullingArea();
            }
        }

        @Override
        public void invalidateLayout() {
            GdxUtils.log(TAG, "invalidateLayout");
            invalidateMoveBox();
        }
    };
    /**
     * Loaded lists go straight into the model. Network errors are shown as a toast with a value of
     * 5 passed as its last argument.
     */
    private final SegmentLoader.Listener segmentLoaderListener = new SegmentLoader.Listener() {
        @Override
        public void onEpgLoad(EPG.EPGList epgList) {
            ralmevelDataModel.insertEPGList(epgList);
        }

        @Override
        public void onNetworkError(String title, String msg) {
            RalmevelApp.getInstance().getToast().show(title, msg, 5);
        }
    };
    /**
     * Recycles card actors as they scroll in and out of view; 512 is the pool's starting capacity.
     * A new actor is created with no data and an id of -1, gets the shared card fonts, and is
     * registered for disposal. setCullingArea attaches real data later through setData.
     */
    private final Pool<EPGCardActor> visibleActors = new Pool<EPGCardActor>(512) {
        @Override
        protected EPGCardActor newObject() {
            EPGCardActor actor = new EPGCardActor(skin, null, null, -1L);
            actor.setFontStorage(cardFontStorage, false);
            disposableCardActors.add(actor);
            return actor;
        }
    };

    /**
     * Handles a trigger on a card or a channel. clearCard runs first so that at most one detail
     * group is open, which the asserts in openCard and openChannel expect. For cards,
     * prepareToOpenCard moves the camera before openCard positions the group.
     */
    private final ITriggerable.TriggerListener<BaseActor> cardActorTriggeredAction = new ITriggerable.TriggerListener<BaseActor>() {
        @Override
        public void onTriggered(BaseActor sender) {
            clearCard();
            setHighlight(sender);

            if (sender instanceof EPGCardActor) {
                EPGCardActor actor = (EPGCardActor) sender;
                prepareToOpenCard(sender);
                openCard(actor);
            }

            if (sender instanceof EPGChannelActor) {
                openChannel((EPGChannelActor) sender);
            }
        }
    };
    /**
     * This sorted channel list is shared by the storage, the loader and the channel column. Its
     * order therefore defines the row index used everywhere in this class.
     */
    private final Channel.ChannelsList mChannelList;
    private final EPGTimeMapper timeMapper;
    private final EPGDataStorage dataModel;
    private final IEPGModel ralmevelDataModel;
    private final SegmentLoader segmentLoader;
    private final EPGGroupStyle defaultStyle;
    private float ppu;
    private float channelWidth;

    /**
     * The order of construction matters. The channel list is built first because the storage,
     * loader and rows depend on it. The listener is attached after resetState. ppu is computed
     * before initGroup, because the row height, the channel width and the time mapper's scale all
     * derive from it. initGroup also starts the timer.
     */
    public EPGGroup(Skin appSkin, int minEPGRowCount, Size size) {
        super(appSkin, EPGGroupStyle.class);

        mChannelList = initAvailableChannelList();
        // The time mapper's origin is the current time in seconds, so the current time maps near X
        // zero in cardsGroup coordinates.
        timeMapper = new EPGTimeMapper(System.currentTimeMillis() / 1000);
        dataModel = new EPGDataStorage(mChannelList);
        ralmevelDataModel = new EPGDataModel(dataModel);
        ralmevelDataModel.resetState();
        ralmevelDataModel.setListener(modelListener);
        segmentLoader = new SegmentLoader(mChannelList, timeMapper);
        segmentLoader.setListener(segmentLoaderListener);

        defaultStyle = (EPGGroupStyle) getCurrentStyle();
        // ppu is the row height in pixels, derived from the minimum row count that must fit into
        // the smaller dimension of size and from the style's margins.
        ppu = PpuCalc.calculatePpuWithExternalMargin(minEPGRowCount, size.min(), defaultStyle);
        timeMapper.setPpu(ppu);
        // The channel column is three rows wide; for example, ppu 100 gives a column width of 300.
        channelWidth = ppu * 3f;

        initGroup(mChannelList);
    }

    /**
     * The timer is cancelled first so that no further tick runs after the loader and the fonts are
     * released.
     */
    @Override
    public void internalDispose() {
        currentTimeTimer.cancel();
        currentTimeTimer.purge();
        segmentLoader.dispose();
        cardFontStorage.dispose();
        channelFontStorage.dispose();

        super.internalDispose();
    }

    /**
     * Card actors are disposed through disposableCardActors rather than cardActors, so actors idle
     * in the pool are covered too. The pool is emptied afterwards.
     */
    @Override
    protected void internalDisposeChildren() {
        super.internalDisposeChildren();

        for (BaseActor actor : channelActors) {
            actor.dispose();
        }

        for (BaseActor actor : disposableCardActors) {
            actor.dispose();
        }

        visibleActors.clear();
    }

    /**
     * Builds the initial set of cards by triggering a culling-area update once the group starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        runUpdateCullingArea();
    }

    /**
     * Any camera drag switches to free-card mode. In that mode the timer stops recentring on the
     * current time, and the back key returns to the current time.
     */
    @Override
    public void onStartMoving() {
        super.onStartMoving();
        status = Status.CARDS_FREE;
    }

    /**
     * The same seconds value is pushed to both the mapper and the storage, so the time-line
     * position and the current-card checks agree.
     */
    private void updateCurrentTime() {
        currentTime = System.currentTimeMillis() / 1000;
        timeMapper.setCurrentTime(currentTime);
        dataModel.setCurrentTime(currentTime);
    }

    /**
     * функция пересчета бокса перемещения на основе границ окна
     */
    @Override
    protected FloatBox calculateMoveBox(FloatBox mvbox) {
        // Clamps horizontal scrolling to the model's loaded time range, widened on each side by
        // getDiffForMoving. A bound that is zero or negative leaves the value from the superclass
        // unchanged.
        FloatBox result = super.calculateMoveBox(mvbox);
        long minTime = ralmevelDataModel.getMinTime();
        long maxTime = ralmevelDataModel.getMaxTime();
        float diff = getDiffForMoving();

        if (minTime > 0) {
            result.minX = timeMapper.timeToX(minTime) - diff;
        }

        if (maxTime > 0) {
            result.maxX = timeMapper.timeToX(maxTime) + diff;
        }
        return result;
    }

    /**
     * Rows are built bottom-up, with row i at y = i*(ppu+interval)+interval. For example, ppu 100
     * and interval 10 place row 0 at y 10 and row 2 at y 230. Five channels give a column height
     * of 5*110+10 = 560.
     */
    private void initGroup(Channel.ChannelsList channels) {
        // This anonymous subclass flushes the batch, paints the background region stretched to the
        // column's whole size, and then draws the channel actors on top of it.
        channelsGroup = new Group() {

            final TextureRegion region = new TextureRegion(AbstractScreen.getRegion("interface", "common_back_ground"));

            @Override
            protected void drawChildren(Batch batch, float parentAlpha) {
                batch.flush();
                batch.draw(region, 0, 0, (int) getWidth(), (int) getHeight());
                super.drawChildren(batch, parentAlpha);
            }
        };
        cardsGroup = new Group();

        EPGGroupStyle style = (EPGGroupStyle) getCurrentStyle();
        // The rows use the style's getInterval, while the rest of this class uses getInterval() of
        // this group, which returns the style margin.
        float interval = style.getInterval(ppu);

		/* build left channels */
        for (int epg_i = 0; epg_i < channels.size(); epg_i++) {
            Channel channel = channels.get(epg_i);
            EPGChannelActor epg_actor = new EPGChannelActor(skin, channel);

            epg_actor.setOnTriggeredListener(cardActorTriggeredAction);
            // Setting _tileY to the list index keeps channelActors.get(_tileY) pointing at the
            // same actor.
            epg_actor._tileY = epg_i;
            epg_actor.setFontStorage(channelFontStorage, false);
            channelActors.add(epg_actor);

            epg_actor.setPosition(interval, getYPos(epg_i, interval));
            epg_actor.setSize(channelWidth - 2f * interval, ppu);
            channelsGroup.addActor(epg_actor);
        }
        channelsGroup.setWidth(channelWidth);
        float ypos = getYPos(channels.size(), interval);
        channelsGroup.setHeight(ypos);

        // Places the cards group so that time X zero sits in the middle of the screen area to the
        // right of the channel column. For example, a screen width of 1920 and a channel width of
        // 300 give 300 + 1620/2 = 1110.
        cardsOffset = channelWidth + ((float) Gdx.graphics.getWidth() - channelWidth) / 2f;
        cardsGroup.setPosition(cardsOffset, 0f);

        addActor(channelsGroup);
        addActor(cardsGroup);

		/* init selected channel */
        GdxUtils.postRunnable(new Runnable() {
            // Picks the initial focus on a later frame. A right-now reminder takes precedence over
            // the last selected channel. If the reminder's channel is not found, the id stays -1
            // and the last row is focused. If a saved lcn matches no row, nothing is focused.
            @Override
            public void run() {
                long lastSelectedChannelID = -1;
                Reminder rightNowReminder = RalmevelApp.reminders().GetRightNowRiminder();
                if (rightNowReminder != null) {
                    Channel channel_temp = RalmevelApp.getDataManager().getChannelsList().getChannelByEpgChannelId(rightNowReminder.epg_channel_id);
                    if (channel_temp != null) {
                        lastSelectedChannelID = channel_temp.er_lcn;
                    }
                } else {
                    lastSelectedChannelID = RalmevelApp.getDataManager().getLastSelectedInEpgChannelLcnID();
                }

                BaseActor actorForFocus;
                if (lastSelectedChannelID == -1) {
                    // The last index is the row with the highest y, which after the reversal in
                    // initAvailableChannelList holds the lowest-lcn favourite channel.
                    actorForFocus = channelActors.get(channelActors.size() - 1);
                } else {
                    actorForFocus = findChanelActorByChannelEcnID(lastSelectedChannelID);
                }

                if (actorForFocus != null) {
                    changeHighlightActor(actorForFocus, true);
                    obtainCameraController().moveCamera(actorForFocus, 56);
                }
            }
        });
        // The first tick comes one second after this call, so updateCurrentTime runs directly here
        // to initialise the time before then.
        currentTimeTimer.schedule(new CurrentTimeTask(this), 1000, 1000);
        updateCurrentTime();
    }

    public float getPpu() {
        return ppu;
    }

    /**
     * Returns the spacing the card, camera and detail-group maths in this class use.
     */
    @Override
    public float getInterval() {
        return getCurrentStyle().getMargin(ppu);
    }

    /**
     * The channel column is drawn last, so its opaque background covers cards that scroll
     * underneath it.
     */
    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        cardsGroup.draw(batch, parentAlpha);
        super.drawChildren(batch, parentAlpha);
        channelsGroup.draw(batch, parentAlpha);
    }

    /**
     * Returns true when the highlight target changed or was deferred. If the object already has a
     * different actor, that actor is highlighted and the camera follows according to moveState: 0
     * calls moveCamera with 16, 1 scrolls horizontally, 2 scrolls vertically, and any other value
     * leaves the camera alone. If the object has no actor, it is remembered, flagged for
     * restoreHighlight, and the camera scrolls to where it will appear.
     */
    private boolean updateHighlightObject(EpgCardObject object, int moveState) {
        GdxUtils.log(TAG, "NEW HIGHLIGHT=" + object);
        boolean result = false;
        EPGCardActor newHighlight = mapper.get(object);
        if (newHighlight != null) {
            // Re-highlighting the same actor does nothing except request a render, and the method
            // returns false.
            if (newHighlight != highlightActor) {
                highlightObject = object;
                needToUpdateHighlight = false;

                changeHighlightActor(newHighlight, true);
                switch (moveState) {
                    case 0:
                        obtainCameraController().moveCamera(newHighlight, 16);
                        break;
                    case 1:
                        moveCameraHorForCardActor(newHighlight);
                        break;
                    case 2:
                        moveCameraVertForCardActor(newHighlight);
                        break;
                    default:
                        break;
                }
                result = true;
            }
        } else {
            highlightObject = object;
            needToUpdateHighlight = true;
            moveCameraHorForCardObject(object);
            result = true;
        }
        GdxUtils.requestRendering();
        return result;
    }

    private float getYPos(int epg_i, float interval) {
        return (epg_i * (ppu + interval)) + interval;
    }

    /**
     * Returns whether a detail group was removed. The culling area is refreshed in both branches,
     * so cards hidden behind the group can be rebuilt.
     */
    private boolean clearCard() {
        boolean removed;
        if (cardActor != null && cardActor.getParent() != null) {
            cardActor.getParent().removeActor(cardActor);
            ILayoutManager manager = obtainLayoutManager();
            if (manager != null) {
                manager.popLayout(cardActor);
            }
            cardActor.dispose();
            cardActor = null;
            runUpdateCullingArea();
            removed = true;
        } else {
            runUpdateCullingArea();
            removed = false;
        }
        return removed;
    }

    /**
     * Content blocked by its age rating opens nothing. The group's X matches the card's left edge
     * in this group's coordinates, minus the interval. Its Y is one row plus two intervals below
     * the card: for example, ppu 100, interval 10 and a card at y 230 give y 10.
     */
    private void openCard(EPGCardActor card) {

        if (!RalmevelApp.parent().isContentBlocked(card.getSchedule().age_rating)) {
            assert cardActor == null;

            final float interval = getInterval();

            cardActor = new EPGCardGroup(skin, ppu, card.getEpg(), card.getSchedule(), card.getChannelLcnID());

            cardActor.setPosition(card.getX() - interval + cardsGroup.getX(),
                    card.getY() - ppu - 2f * interval);

            ILayoutManager layoutManager = obtainLayoutManager();
            if (layoutManager != null) {
                layoutManager.push(this, cardActor);
            }

            // The card's highlight is cleared and highlightObject is dropped, so restoreHighlight
            // does not re-highlight the card while the pushed layout has focus.
            card.setHighlight(false);
            highlightObject = null;
            runUpdateCullingArea();
        }
    }

    /**
     * The channel detail group is pushed as a layout of the channel column rather than of this
     * group. It is given the data model so it can show that channel's cards.
     */
    private void openChannel(EPGChannelActor channel) {
        assert cardActor == null;

        final float interval = getInterval();

        // When the back button sits within one row of the channel, the group is shifted right by
        // ppu+interval so the button stays uncovered. For example, the button on row 3 and the
        // channel on row 4 give a delta of 1, which is below 2, so the group is shifted.
        boolean mustBeShiftedForBackVisible = false;
        float delta = Math.abs(backButton._tileY - channel._tileY);
        if (delta < 2f) {
            mustBeShiftedForBackVisible = true;
        }

        cardActor = new EPGChannelGroup(skin, channel.getChannel(), ppu);
        cardActor.setPosition(mustBeShiftedForBackVisible ? ppu + interval : 0f,
                channel.getY() - ppu - 2f * interval);
        ((EPGChannelGroup) cardActor).setCardsDataModel(ralmevelDataModel);
        ILayoutManager layoutManager = obtainLayoutManager();
        if (layoutManager != null) {
            layoutManager.push(channelsGroup, cardActor);
        }
        channel.setHighlight(false);

        ICameraController cameraController = obtainCameraController();
        cameraController.moveCamera(cardActor, 10);

        runUpdateCullingArea();
    }

    /**
     * Resetting actor to null after each mismatch makes the method return null when no channel has
     * a matching lcn.
     */
    private BaseActor findChanelActorByChannelEcnID(long lcnID) {
        EPGChannelActor actor = null;
        for (BaseActor baseActor : channelActors) {
            if (!(baseActor instanceof EPGChannelActor)) {
                continue;
            }
            actor = (EPGChannelActor) baseActor;

            Channel channel = actor.getChannel();
            if (channel.er_lcn == lcnID) {
                break;
            }

            actor = null;
        }
        return actor;
    }

    /**
     * Sorts by lcn ascending, then moves favourites to the front in lcn order and appends the
     * other channels. Reversing the result puts the favourites at the highest indices, which are
     * the highest rows. For example, lcns 1, 2 and 3 with 2 as the favourite become [2,1,3] and
     * then [3,1,2].
     */
    private Channel.ChannelsList initAvailableChannelList() {
        Channel.ChannelsList available
                = RalmevelApp.parent().availableChannels(RalmevelApp.getDataManager().getChannelsList());
        FavoriteManager favorites = RalmevelApp.favorites();
        Channel.ChannelsList result = new Channel.ChannelsList();
        Collections.sort(available, new Comparator<Channel>() {
            @Override
            public int compare(Channel o1, Channel o2) {
                return LongUtils.compare(o1.er_lcn, o2.er_lcn);
            }
        });

        int i = 0;
        for (Channel channel : available) {
            if (favorites.isFavorite(channel.id)) {
                result.add(i, channel);
                ++i;
            } else {
                result.add(channel);
            }
        }

        Collections.reverse(result);
        return result;
    }

    /**
     * Converts the culling rectangle into a time range and a row range. For example, with ppu 100,
     * interval 10, y 235 and height 300, channelFrom = floor(225 / 110) = 2 and channelTo =
     * floor(525 / 110) = 4.
     */
    private Array<EpgCardObject> getVisibleObjects(Rectangle cullingArea) {
        final float interval = getInterval();
        // Both ends of the culling rectangle are converted from X to time through the mapper's
        // scale.
        long start_time = timeMapper.xToTime(cullingArea.getX());
        long end_time = timeMapper.xToTime(cullingArea.getX() + cullingArea.getWidth());

        int channelFrom = (int) Math.floor((cullingArea.getY() - interval) / (ppu + interval));
        int channelTo = (int) Math.floor((cullingArea.getY() + cullingArea.getHeight() - interval) / (ppu + interval));

        Array<EpgCardObject> result = ralmevelDataModel.getVisibleObjects(start_time, end_time, channelFrom, channelTo);
        return result;
    }

    /**
     * Rebuilds the visible cards. The channel column is pinned to the camera's left edge, the
     * loader is asked whether more EPG data is needed, and actors for objects that left the window
     * or lost their binding are returned to the pool. Actors are then obtained for unbound
     * objects, every mapped actor is laid out, and the highlight, current-card flags, time line
     * and back button are updated.
     */
    @Override
    public void setCullingArea(Rectangle cullingArea) {
        super.setCullingArea(cullingArea);

        GdxUtils.log(TAG, "setCullingArea begin: " + cullingArea);

        // The channel column's X follows the camera, so it stays fixed on screen while the cards
        // scroll.
        Camera camera = getStage().getCamera();
        channelsGroup.setX(camera.position.x - camera.viewportWidth / 2f);

        __cardsCullingArea.set(cullingArea);
        __cardsCullingArea.x -= cardsGroup.getX();

        // do we need to reload some EPGs?
        segmentLoader.tryLoadEpg(camera.position.x - cardsGroup.getX(), camera.position.x, true, true);

        // build visible area
        Array<EpgCardObject> visibleObject = getVisibleObjects(cullingArea);

        // release actors that are invisible or not bound
        for (EPGCardActor actor : cardActors) {
            // Array.contains with identity=false compares with equals(), not reference identity.
            if (!visibleObject.contains(actor.getData(), false) || !actor.getData().binding) {
                __removedActors.add(actor);
                mapper.remove(actor.getData());
                actor.remove();
                visibleActors.free(actor);
            }
        }
        // Removal from cardActors is deferred to after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException.
        cardActors.removeAll(__removedActors);
        __removedActors.clear();

        // prepare visible actors
        for (EpgCardObject object : visibleObject) {
            // Objects whose binding flag is set, or whose duration is zero or less, get no new
            // actor here.
            if (!object.binding && object.quantity_duration > 0) {
                EPGCardActor visibleActor = visibleActors.obtain();

                visibleActor.setData(object);
                cardsGroup.addActor(visibleActor);

                visibleActor.setOnTriggeredListener(cardActorTriggeredAction);

                mapper.put(object, visibleActor);
                cardActors.add(visibleActor);
            }
        }

        // update items
        for (Map.Entry<EpgCardObject, EPGCardActor> entry : mapper.entrySet()) {
            EpgCardObject object = entry.getKey();
            EPGCardActor actor = entry.getValue();

            final float interval = getInterval();
            // Half an interval is trimmed from each side, which leaves a full interval between
            // adjacent cards. For example, interval 10 and a span from X 0 to X 200 give x 5 and
            // width 190, so the next card begins at 205.
            float curx = timeMapper.timeToX(object.quantity_start) + ((interval) / 2f);
            float curw = timeMapper.timeToX(object.quantity_start + object.quantity_duration) - curx - (interval / 2f);
            float cury = getYPos(object.index_y, interval);
            float curh = ppu;

            actor.setPosition(curx, cury);
            actor.setSize(curw, curh);
        }

        // update highlighted
        restoreHighlight();

        // These steps run after layout because they depend on the new actor set and the positions
        // just assigned.
        updateCurrentCards();
        runUpdateCurrentTimeVerticalLine();
        updateBackButtonPosition(cullingArea, backButton);
        GdxUtils.requestRendering();
    }

    /**
     * Completes a deferred highlight once setCullingArea has created an actor for highlightObject.
     * The flag stays set while the object has no actor.
     */
    private void restoreHighlight() {
        if (needToUpdateHighlight && highlightObject != null) {
            EPGCardActor actor = mapper.get(highlightObject);
            if (actor != null) {
                changeHighlightActor(actor, true);
                needToUpdateHighlight = false;
            }
        }
    }

    /**
     * Defers the time-line update through GdxUtils.postRunnable rather than running it
     * immediately.
     */
    private void runUpdateCurrentTimeVerticalLine() {
        GdxUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                updateCurrentTimeVerticalLine();
            }
        });
    }

    /**
     * Creates the time line on first use as a 2-pixel-wide bar as tall as the channel column, and
     * re-adds it if it has been detached. It is moved to the current time's X and brought to the
     * front so cards do not hide it.
     */
    private void updateCurrentTimeVerticalLine() {
        Group groupForLayout = cardsGroup;
        if (groupForLayout != null) {
            if (timeLineActor == null) {
                Drawable SubstrateForVerticalLine = GraphicsUtils.getSolidColorRect(4, 4, new Color(0.3882353f, 0.6784314f, 0.45490196f, 1));
                timeLineActor = new ImageActor(skin, EmptyActorStyle.class);
                timeLineActor.setUseMargin(false);
                timeLineActor.setExtra(0, 0, 0, 0);
                timeLineActor.setUseFrameHighlight(false);
                timeLineActor.setSubstrate(SubstrateForVerticalLine);

                timeLineActor.setWidth(2f);
                timeLineActor.setHeight(channelsGroup.getHeight());
            }

            if (timeLineActor.getParent() != groupForLayout) {
                groupForLayout.addActor(timeLineActor);
            }

            float xPos = timeMapper.timeToX(timeMapper.getCurrentTime());

            timeLineActor.setY(0);
            timeLineActor.setX(xPos);
            timeLineActor.toFront();
        }
    }
    /**
     * Triggers a full culling rebuild, which also asks the loader for EPG data around the camera.
     */
    public void loadCurrentEpg() {
        RalmevelStage stage = getRalmevelStage();
        if (stage != null) {
            stage.updateCullingArea();
        }
    }
    //region touch and key listeners methods

    @Override
    public Actor hit(final float x, final float y, final boolean touchable) {
        // The channel column overlays the cards, so it is hit-tested first after converting the
        // point into its coordinates. Other children are tested only on a miss.
        channelsGroup.parentToLocalCoordinates(__hitPoint.set(x, y));
        Actor actor = channelsGroup.hit(__hitPoint.x, __hitPoint.y, touchable);
        if (actor == null) {
            actor = super.hit(x, y, touchable);
        }
        return actor;
    }

    /**
     * Any arrow key puts the group in free-card mode. The model moves the highlight and reports
     * back through highlightObjectUpdated, which moves the actor highlight and the camera.
     */
    private void handleMovingCard(int keycode) {
        status = Status.CARDS_FREE;
        switch (keycode) {
            case Input.Keys.UP:
                GdxUtils.log(TAG, "move up");
                ralmevelDataModel.moveHighlightUp();
                break;
            case Input.Keys.DOWN:
                GdxUtils.log(TAG, "move down");
                ralmevelDataModel.moveHighlightDown();
                break;
            case Input.Keys.LEFT:
                GdxUtils.log(TAG, "move left");
                ralmevelDataModel.moveHighlightLeft();
                break;
            case Input.Keys.RIGHT:
                GdxUtils.log(TAG, "move right");
                ralmevelDataModel.moveHighlightRight();
                break;
        }
    }

    private BaseActor findChannelByTileY(int tileY) {
        for (BaseActor actor : channelActors) {
            if (actor._tileY == tileY) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Rows grow upward, so UP goes to _tileY+1 and DOWN to _tileY-1, each bounded by the list
     * size. LEFT reaches the back button only from the row it sits on. RIGHT from the back button
     * returns to the channel on that row. RIGHT from a channel jumps into the cards, and the model
     * reports the new highlight through its listener.
     */
    private void handleMovingChannel(int keycode) {
        status = Status.CHANNELS;
        BaseActor newHighlight = null;
        switch (keycode) {
            case Input.Keys.UP:
                if (highlightActor._tileY + 1 < channelActors.size()) {
                    newHighlight = channelActors.get(highlightActor._tileY + 1);
                }
                break;
            case Input.Keys.DOWN:
                if (highlightActor._tileY > 0) {
                    newHighlight = channelActors.get(highlightActor._tileY - 1);
                }
                break;
            case Input.Keys.LEFT:
                if (backButton != null && highlightActor != null && backButton._tileY == highlightActor._tileY) {
                    newHighlight = backButton;
                    status = Status.BACK_BUTTON;
                }
                break;
            case Input.Keys.RIGHT:
                if (highlightActor != null && highlightActor == backButton) {
                    newHighlight = findChannelByTileY(highlightActor._tileY);
                } else {
                    // The model's moveToStartTime picks the card in this row. Current-time mode is
                    // entered only if such a card exists, and the early return skips the channel
                    // highlight update below.
                    int index = channelActors.indexOf(highlightActor);
                    if (index >= 0) {
                        EpgCardObject cardObject = ralmevelDataModel.moveToStartTime(index, false);
                        if (cardObject != null) {
                            status = Status.CARDS_CURRENT_TIME;
                        }
                    }
                    return;
                }
                break;
        }

        if (newHighlight != null) {

            if (newHighlight instanceof EPGChannelActor) {
                EPGChannelActor channel = (EPGChannelActor) newHighlight;
                // The chosen channel's lcn is saved, so the next initGroup focuses the same row.
                RalmevelApp.getDataManager().setLastSelectedInEpgChannelLcnID(channel.getChannel().er_lcn);
            }

            changeHighlightActor(newHighlight, true);
            ICameraController cameraController = obtainCameraController();
            if (cameraController != null) {
                cameraController.moveCamera(newHighlight, 56);
            }
        }
    }

    /**
     * The camera rectangle's left edge is pushed right by the channel width, so the area under the
     * column counts as hidden. If the card sticks out on either side, the camera moves so the
     * card's left edge sits just right of the column, keeping its Y. For example, card X 1000,
     * cardsOffset 1110 and channel width 300 give a target camera left of 1810.
     */
    private void moveCameraHorForCardActor(Actor actor) {
        final float interval = getInterval();
        ICameraController cameraController = obtainCameraController();
        cameraController.fillCameraRectangle(this, __moveCamera);

        float oldCameraPosX = cameraController.getCamera().position.x;
        float oldCameraPosY = cameraController.getCamera().position.y;

        __moveCamera.minX += channelWidth;

        float actorMinX = actor.getX() + cardsOffset;
        float actorMaxX = actor.getX() + cardsOffset + actor.getWidth() + (interval / 2f);

        if (actorMaxX > __moveCamera.maxX || actorMinX < __moveCamera.minX) {
            float newCameraPosX = actorMinX - channelWidth;

            cameraController.moveCamera(this, cameraController.getScreenWidth() / 2f + newCameraPosX,
                    __moveCamera.centreY, 0.1f);

            runAnimationForEpgItem(oldCameraPosX, newCameraPosX, oldCameraPosY, oldCameraPosY);
        }
    }

    /*
     * Метод для приятной анимации перемещения камеры, когда новое событие не попадает в зону видимости.
     */
    private void runAnimationForEpgItem(float oldCameraPosX, float newCameraPosX, float oldCameraPosY, float newCameraPosY) {
        runAnimationForEpgItem(oldCameraPosX, newCameraPosX, oldCameraPosY, newCameraPosY, 0);
    }

    /**
     * The camera jumps at once, and this method makes the content appear to glide. cardsGroup is
     * shifted by -deltaX and animated back by deltaX over 0.3 seconds. deltaX is the old camera X
     * minus the new one: moving from 960 to 2770 gives -1810, so the cards first move right by
     * 1810, staying put on screen, and then slide left. Continuous rendering is started for each
     * animated group and stopped when its animation ends.
     */
    private void runAnimationForEpgItem(final float oldCameraPosX, final float newCameraPosX,
                                        float oldCameraPosY, float newCameraPosY, final float delayForX) {
        ICameraController cameraController = obtainCameraController();
        // The Y animation runs only when the Y positions passed in differ. The horizontal-only
        // caller passes the same value twice.
        final boolean useYDelta = oldCameraPosY != newCameraPosY ? true : false;

        final Actor actorForAnimation = cardsGroup;
        final float deltaX = oldCameraPosX - (cameraController.getScreenWidth() / 2f + newCameraPosX);

        if (delayForX == 0f) {
            actorForAnimation.moveBy(-deltaX, 0);
            ActorUtils.addExceptionSafeAction(actorForAnimation,
                    Actions.sequence(Actions.moveBy(deltaX, 0, 0.3f, Interpolation.exp10), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            RalmevelApp.getInstance().stopContinuousRendering(actorForAnimation);
                        }
                    })));
        } else {
            // The delayed branch removes any pending slide and folds its remaining offset into the
            // new one, so successive quick moves do not lose distance.
            actorForAnimation.moveBy(-deltaX, 0);

            final float resultDeltaX = deltaX + previousAnimationXDelta;
            if (previousAnimationAction != null) {
                actorForAnimation.removeAction(previousAnimationAction);
                previousAnimationAction = null;
                previousAnimationXDelta = 0;
            }

            previousAnimationAction = Actions.sequence(Actions.delay(delayForX), Actions.run(new Runnable() {
                @Override
                public void run() {
                    previousAnimationXDelta = 0;
                    previousAnimationAction = null;

                    ActorUtils.addExceptionSafeAction(actorForAnimation,
                            Actions.sequence(Actions.moveBy(resultDeltaX, 0, 0.3f, Interpolation.exp10), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    RalmevelApp.getInstance().stopContinuousRendering(actorForAnimation);
                                }
                            })));
                }
            }));

            previousAnimationXDelta = resultDeltaX;
            ActorUtils.addExceptionSafeAction(actorForAnimation, previousAnimationAction);

        }

        RalmevelApp.getInstance().startContinuousRendering(actorForAnimation);

        if (useYDelta) {
            // Both the cards and the channel column are slid vertically so that rows and channel
            // labels stay aligned during the animation.
            final float deltaY = oldCameraPosY - (cameraController.getScreenHeight() / 2f + newCameraPosY);

            final Actor secondActorForAnimation = cardsGroup;
            secondActorForAnimation.moveBy(0, -deltaY);
            ActorUtils.addExceptionSafeAction(secondActorForAnimation,
                    Actions.sequence(Actions.moveBy(0, deltaY, 0.3f, Interpolation.exp10), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            RalmevelApp.getInstance().stopContinuousRendering(secondActorForAnimation);
                        }
                    })));

            RalmevelApp.getInstance().startContinuousRendering(secondActorForAnimation);

            final Actor thirdActorForAnimation = channelsGroup;
            thirdActorForAnimation.moveBy(0, -deltaY);
            ActorUtils.addExceptionSafeAction(thirdActorForAnimation,
                    Actions.sequence(Actions.moveBy(0, deltaY, 0.3f, Interpolation.exp10), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            RalmevelApp.getInstance().stopContinuousRendering(thirdActorForAnimation);
                        }
                    })));

            RalmevelApp.getInstance().startContinuousRendering(thirdActorForAnimation);
        }
    }

    /**
     * Scrolls to an object that has no actor yet, using its time span and row. Times are converted
     * with the mapper, and the row uses the same Y formula as layout. It returns true only when
     * the camera moved and both the target X and the target Y differ from the old camera position
     * values.
     */
    private boolean moveCameraHorForCardObject(EpgCardObject cardObject) {
        final float interval = getInterval();
        ICameraController cameraController = obtainCameraController();
        cameraController.fillCameraRectangle(this, __moveCamera);

        float oldCameraPosX = cameraController.getCamera().position.x;
        float oldCameraPosY = cameraController.getCamera().position.y;

        __moveCamera.minX += channelWidth;

		/* default position values */
        float newCameraPosX = __moveCamera.minX;
        float newCameraPosY = __moveCamera.minY;

        boolean changed = false;

        float actorMinX = timeMapper.timeToX(cardObject.quantity_start);
        float actorMaxX = timeMapper.timeToX(cardObject.quantity_start + cardObject.quantity_duration);

        float actorMinY = getYPos(cardObject.index_y, interval);
        float actorMaxY = actorMinY + ppu + (interval / 2f);

        // The object's bottom edge is checked against the camera rectangle's bottom edge, and its
        // top plus half an interval against the top edge.
        if (__moveCamera.minY > actorMinY || __moveCamera.maxY < actorMaxY) {
            newCameraPosY = actorMinY - interval;
            changed = true;
        }

        if (actorMaxX > __moveCamera.maxX || actorMinX < __moveCamera.minX) {
            newCameraPosX = actorMinX - channelWidth;
            changed = true;
        }

        if (changed) {
            cameraController.moveCamera(this, cameraController.getScreenWidth() / 2f + newCameraPosX,
                    cameraController.getScreenHeight() / 2f + newCameraPosY, 0.1f);
            runAnimationForEpgItem(oldCameraPosX, newCameraPosX, oldCameraPosY, newCameraPosY);
        }
        return changed
                && !FloatUtils.isFloatEquals(oldCameraPosX, newCameraPosX)
                && !FloatUtils.isFloatEquals(oldCameraPosY, newCameraPosY);
    }

    /**
     * Always aligns the camera's X so the card's left edge sits just right of the channel column.
     * Y changes only if the card, padded by an interval on each side, extends past the camera's
     * vertical bounds. No slide animation is added here.
     */
    private void prepareToOpenCard(Actor actor) {
        ICameraController cameraController = obtainCameraController();
        cameraController.fillCameraRectangle(this, __moveCamera);

        float newCameraPosX = __moveCamera.minX;
        float newCameraPosY = __moveCamera.minY;
        final float interval = getInterval();

        __moveCamera.minX += channelWidth;

        float actorMinY = actor.getY() - interval;
        float actorMaxY = actor.getY() + actor.getHeight() + interval;

        float actorMinX = actor.getX() + cardsGroup.getX();

        newCameraPosX = actorMinX - channelWidth;

        if (actorMaxY > __moveCamera.maxY || actorMinY < __moveCamera.minY) {
            newCameraPosY = actorMinY - interval;
        }
        cameraController.moveCamera(this, cameraController.getScreenWidth() / 2f + newCameraPosX,
                cameraController.getScreenHeight() / 2f + newCameraPosY, 0.1f);
    }

    /**
     * The X of cardsGroup inside this group, set once in initGroup. Card code adds it to convert a
     * card's local X into this group's X.
     */
    private float cardsOffset;

    /**
     * Scrolls vertically as little as needed. A card below the view is placed one interval above
     * the bottom edge. A card above the view has its padded top aligned with the top edge: for
     * example, screen height 1080 and padded top 1500 give a new bottom of 420. X is corrected as
     * in moveCameraHorForCardActor.
     */
    private void moveCameraVertForCardActor(Actor actor) {
        ICameraController cameraController = obtainCameraController();
        cameraController.fillCameraRectangle(this, __moveCamera);

        float oldCameraPosX = cameraController.getCamera().position.x;
        float oldCameraPosY = cameraController.getCamera().position.y;

        float newCameraPosX = __moveCamera.minX;
        float newCameraPosY = __moveCamera.minY;
        final float interval = getInterval();

        __moveCamera.minX += channelWidth;

        float actorMinY = actor.getY() - interval;
        float actorMaxY = actor.getY() + actor.getHeight() + interval;
        float actorMinX = actor.getX() + cardsOffset;
        float actorMaxX = actor.getX() + cardsOffset + actor.getWidth() + (interval / 2f);
        boolean changed = false;

        if (actorMaxX > __moveCamera.maxX || actorMinX < __moveCamera.minX) {
            newCameraPosX = actorMinX - channelWidth;
            changed = true;
        }

        if (actorMinY < __moveCamera.minY) {
            newCameraPosY = actorMinY - interval;
            changed = true;
        } else if (actorMaxY > __moveCamera.maxY) {
            newCameraPosY = actorMaxY - cameraController.getScreenHeight();
            changed = true;
        }

        if (changed) {
            cameraController.moveCamera(this, cameraController.getScreenWidth() / 2f + newCameraPosX,
                    cameraController.getScreenHeight() / 2f + newCameraPosY, 0.1f);
            runAnimationForEpgItem(oldCameraPosX, newCameraPosX, oldCameraPosY, newCameraPosY);
        }
    }

    /**
     * Arrow keys always report true as handled, while other keys defer to the superclass.
     */
    private boolean performKeyDown(int keycode) {
        boolean result;
        switch (keycode) {
            case Input.Keys.LEFT:
            case Input.Keys.RIGHT:
            case Input.Keys.UP:
            case Input.Keys.DOWN: {
                if (status.isInChannel()) {
                    handleMovingChannel(keycode);
                } else {
                    handleMovingCard(keycode);
                }
                result = true;
            }
            break;
            default:
                result = super.keyDown(keycode);
        }
        return result;
    }

    /**
     * Only UP and DOWN repeat, which allows fast scrolling through rows. Repeats are reported as
     * unhandled.
     */
    @Override
    public boolean keyRepeated(int keycode) {
        if (keycode == Input.Keys.UP) {
            performKeyDown(Input.Keys.UP);
        } else if (keycode == Input.Keys.DOWN) {
            performKeyDown(Input.Keys.DOWN);
        }
        return false;
    }

    /**
     * Any exception from key handling is logged and the key is reported as handled.
     */
    @Override
    public boolean keyDown(int keycode) {
        // Any exception from key handling is caught, logged and the key is reported as handled.
        boolean result = true;
        try {
            result = performKeyDown(keycode);
        } catch (Exception exc) {
            GdxUtils.error(TAG, "keyDown", exc);
        }
        return result;
    }

    //endregion

    @Override
    public BaseActor getBackButton() {
        return backButton;
    }

    /**
     * A previous back button is removed from channelActors and from this group before being
     * replaced. The new button is a ppu-sized square on tile row 0 at the column's bottom-left,
     * added to the channel column so it stays on screen.
     */
    @Override
    public void setBackButton(BaseActor backButton) {
        if (this.backButton != null) {
            channelActors.remove(this.backButton);
            removeActor(this.backButton);
        }
        this.backButton = backButton;

        if (this.backButton != null) {
            final float interval = getInterval();
            this.backButton._tileX = 0;
            this.backButton._tileY = 0;
            this.backButton._tileWidth = 1;
            this.backButton._tileHeight = 1;
            this.backButton.setPosition(interval, interval);
            this.backButton.setSize(ppu, ppu);

            channelsGroup.addActor(backButton);
            runUpdateCullingArea();
        }
    }

    /**
     * channelActors is ordered by increasing y, so this returns the lowest row whose bottom edge
     * is at or above y, or null if none is.
     */
    private BaseActor findChannel(float y) {
        for (BaseActor actor : channelActors) {
            if (actor.getY() >= y) {
                return actor;
            }
        }

        return null;
    }

    /**
     * Returns the shared scratch list, which the next call clears and refills.
     */
    private List<BaseActor> findChannels(float y, float height) {
        __findChannelsActors.clear();

        final float y1 = y;
        final float y2 = y + height;

        for (BaseActor actor : channelActors) {
            float a1 = actor.getY();
            float a2 = actor.getY() + actor.getHeight();

            if (IntervalUtils.isIntercepts(y1, y2, a1, a2)) {
                __findChannelsActors.add(actor);
            }
        }

        return __findChannelsActors;
    }

    /**
     * The back button follows the lowest visible row: that channel is narrowed and pushed right to
     * make room, and the previously narrowed channel is restored first. For example, ppu 100,
     * interval 10 and channel width 300 move the channel to x 120 with width 170, while the button
     * spans x 10 to 110.
     */
    @Override
    protected void updateBackButtonPosition(Rectangle visibleBox, BaseActor unused) {
        if (backButton != null) {
            BaseActor actor = findChannel(visibleBox.getY());
            float ypos;
            float interval = getInterval();

            if (backButtonChannel != null) {
                backButtonChannel.setX(interval);
                backButtonChannel.setWidth(channelWidth - 2f * interval);
            }

            backButtonChannel = actor;

            if (backButton.isVisible()) {
                if (actor != null) {
                    ypos = actor.getY();
                    actor.setX(ppu + interval + interval);
                    actor.setWidth(channelWidth - ppu - 3f * interval);

                    backButton._tileY = actor._tileY;
                    backButton.setPosition(interval, ypos);
                    backButton.setWidth(ppu);
                } else {
                    // A tile row of -1 matches no channel, so LEFT in handleMovingChannel cannot
                    // select the button.
                    backButton._tileY = -1;
                }
            }
        }
    }

    /**
     * Derives the navigation mode from what is being highlighted: the back button, a channel
     * actor, or anything else, which is treated as a card.
     */
    public void setHighlight(BaseActor highlight) {
        if (highlight == backButton) {
            status = Status.BACK_BUTTON;
        } else if (channelActors.contains(highlight)) {
            status = Status.CHANNELS;
        } else {
            status = Status.CARDS_FREE;
        }

        changeHighlightActor(highlight, true);

    }

    /**
     * Marks each visible card according to whether it covers the mapper's current time.
     */
    private void updateCurrentCards() {
        long currentTime = timeMapper.getCurrentTime();

        for (EPGCardActor epgCardActor : cardActors) {
            boolean isCurrent = epgCardActor.isDuringThisTime(currentTime);
            epgCardActor.setCurrentTime(isCurrent);
        }

    }

    /**
     * Out-of-range indices are ignored and leave status unchanged.
     */
    private void setChannelSelected(int index) {
        if (index >= 0 && index < channelActors.size()) {
            status = Status.CHANNELS;
            BaseActor newHightlight = channelActors.get(index);
            changeHighlightActor(newHightlight, true);
        }
    }

    /**
     * Resets the camera X to half the viewport, which is the group's left edge, and then scrolls
     * to the current time's X. The timer calls this every second while in current-time mode.
     */
    private void moveCameraToCurrentTime() {
        status = Status.CARDS_CURRENT_TIME;
        Camera camera = getStage().getCamera();
        camera.position.x = camera.viewportWidth / 2f;
        ICameraController cameraController = obtainCameraController();
        float xOffset = timeMapper.timeToX(timeMapper.getCurrentTime());
        cameraController.moveCameraToPosX(xOffset);
    }

    @Override
    public boolean moveToStartPosition() {
        return false;
    }

    /**
     * Back steps out one level at a time. From free cards it jumps to the current time in the
     * highlighted row. From current-time mode it returns to the channel of the highlighted object.
     * In channel mode it returns false so the caller handles the key.
     */
    @Override
    public boolean onBackButton() {
        boolean result = true;
        if (status.isInChannel()) {
            result = false;
        } else if (status == Status.CARDS_FREE) {
            status = Status.CARDS_CURRENT_TIME;
            if (highlightActor != null) {
                EpgCardObject oldHighlight = highlightObject;
                EpgCardObject newHighlight = ralmevelDataModel.moveToStartTime(highlightActor._tileY, true);
                // A deferred highlight is used because the current-time card may have no actor
                // until the culling rebuild below creates it.
                if (newHighlight != null && oldHighlight != newHighlight) {
                    highlightObject = newHighlight;
                    needToUpdateHighlight = true;
                }
            }
            moveCameraToCurrentTime();
            runUpdateCullingArea();
        } else {
            status = Status.CHANNELS;
            if (highlightObject != null) {
                setChannelSelected(highlightObject.index_y);
            }
        }
        return result;
    }

    /**
     * Stacking order from bottom to top: the channel column, then the time line, then the open
     * detail group, before the superclass adjustments.
     */
    @Override
    public void updateZIndex() {
        if (channelsGroup != null) {
            channelsGroup.toFront();
        }
        if (timeLineActor != null) {
            timeLineActor.toFront();
        }
        if (cardActor != null) {
            cardActor.toFront();
        }
        super.updateZIndex();
    }

    /**
     * Runs once per second on the Timer's thread, refreshing the time, the current-card flags and
     * the time line. The camera is recentred only in current-time mode, so user scrolling in other
     * modes is not undone.
     */
    private static class CurrentTimeTask extends ExtTimerTask<EPGGroup> {

        public CurrentTimeTask(EPGGroup val) {
            super(val);
        }

        @Override
        protected void action(EPGGroup val) {
            val.updateCurrentTime();
            val.updateCurrentCards();
            val.updateCurrentTimeVerticalLine();
            if (val.status == Status.CARDS_CURRENT_TIME) {
                val.moveCameraToCurrentTime();
            }
        }
    }

    /**
     * BACK_BUTTON and CHANNELS route arrow keys to channel navigation. CARDS_CURRENT_TIME and
     * CARDS_FREE route them to the model. They differ in timer recentring and in what the back key
     * does.
     */
    private enum Status {
        BACK_BUTTON,
        CHANNELS,
        CARDS_CURRENT_TIME,
        CARDS_FREE;

        public boolean isInChannel() {
            return this == BACK_BUTTON || this == CHANNELS;
        }

    }

}
