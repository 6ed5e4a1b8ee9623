/*
 * Builds a two-part card for one Channel: a ChannelActor poster in the 2x2 tile block at (0,0) and
 * a FavoriteControllerActor in the 2x2 block at (2,0), both placed through TileBaseGroup.addActor.
 * The constructor runs initializeEPGChannel, which calls load, and each step recomputes the box
 * and requests a redraw. drawChildren paints a black fill for the whole 4x2 tile area and a
 * background strip across the gap between the two blocks, then the children on top. When keyboard
 * navigation finds no next highlight, the card asks its layout manager to pop it.
 */
package com.ralmevel.cloud.gui.actor;

import com.galleza.ralmevel.api.entity.Channel;
import com.galleza.ralmevel.api.entity.Resource;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.base.TileBaseGroup;
import com.ralmevel.cloud.gui.actor.channels.ChannelActor;
import com.ralmevel.cloud.gui.actor.favorite.FavoriteControllerActor;
import com.ralmevel.cloud.gui.actor.interfaces.ITriggerable;
import com.ralmevel.cloud.gui.actor.skin2.EPGCardGroupStyle;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;

public class YoutubeChannelGroup extends TileBaseGroup {
    private static final String TAG = YoutubeChannelGroup.class.getSimpleName();
    /**
     * Shared by every instance, and it casts the sender to ChannelActor, so only ChannelActor
     * senders may use it. It loads the channel, then requests a redraw only if the channel has a
     * "stream" resource.
     */
    private static ITriggerable.TriggerListener<BaseActor> cardYouTubeActorTriggeredAction = new ITriggerable.TriggerListener<BaseActor>() {
        @Override
        public void onTriggered(BaseActor sender) {
            ChannelActor actor = (ChannelActor) sender;
            actor.loadChannel();
            Resource resource = actor.getChannel().getResourceByType("stream");
            if (resource != null) {
                GdxUtils.requestRendering();
            }
        }
    };

    private ChannelActor posterActor = null;

    private FavoriteControllerActor favoriteActor = null;

    private Channel channel;
    private Drawable background;

    /**
     * The background drawable is fetched only after the children are built; drawChildren checks it
     * for null.
     */
    public YoutubeChannelGroup(Skin skin, Channel channel, float ppu) {
        super(skin, EPGCardGroupStyle.class, ppu);


        this.channel = channel;


        initializeEPGChannel();

        background = getDrawableRegion("interface", "normal_epg");
    }

    private void initializeEPGChannel() {
        if (channel != null) {

            posterActor = new ChannelActor(getSkin(), channel, false);
            posterActor.setOnTriggeredListener(cardYouTubeActorTriggeredAction);
            posterActor.setBlackDrawableVisible(true);
            posterActor.setFrameHighlight(true);
            addActor(posterActor, 0, 0, 2, 2);

        }

        // Navigation starts on the poster, so the favorite block is reached by moving from it.
        setStartHighlightActor(posterActor);
        updateBox();
        GdxUtils.requestRendering();

        load();
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        Drawable blackBackground = RalmevelApp.getInstance().getBack_fill_black();
        if (blackBackground != null) {
            float ppu = getPpu();
            float interval = getInterval();
            float wTileCount = 4;
            // Four tiles plus five gaps (one before each tile and one after the last); for
            // example, ppu 100 and interval 10 give width 450 and, with two tiles, height 230.
            float width = ppu * wTileCount + (1 + wTileCount) * interval;
            float hTileCount = 2;
            float height = ppu * hTileCount + (1 + hTileCount) * interval;
            blackBackground.draw(batch, 0, 0, width, height);
        }

        if (background != null) {
            float ppu = getPpu();
            float interval = getInterval();
            float radius = RalmevelApp.getInstance().radius;
            float highligthWidh = RalmevelApp.getInstance().sizeLine;
            // The strip spans from just left of the favorite column to just right of the gap:
            // width = interval + 6*radius. For example, ppu 100, interval 10 and radius 4 give
            // startX 208 and endX 242. Vertically it is inset by the line size, so with sizeLine 2
            // it runs from 12 to 218.
            float startX = ppu * 2 + interval + interval - 3 * radius;
            float startY = interval + highligthWidh;
            float endX = ppu * 2 + interval + interval + interval + 3 * radius;
            float endY = ppu * 2 + interval + interval - highligthWidh;
            background.draw(batch, startX, startY, endX - startX, endY - startY);
        }

        // Children are drawn last so that the poster and favorite actors cover both fills.
        super.drawChildren(batch, parentAlpha);
    }

    private void load() {


        // The favorite block is keyed by the channel id and takes the right half of the 4x2 area.
        favoriteActor = new FavoriteControllerActor(skin, channel.id);
        addActor(favoriteActor, 2, 0, 2, 2);

        updateBox();
        GdxUtils.requestRendering();
    }

    /**
     * A null newHighlight means the move left the card's bounds. The card then removes itself
     * through its own or an inherited layout manager, and does nothing if none is found.
     */
    @Override
    protected void onInvalidMoving(BaseActor newHighlight, int minX, int maxX, int minY, int maxY) {
        if (newHighlight == null) {
            ILayoutManager manager = obtainLayoutManager();
            if (manager != null) {
                manager.popLayout(this);
            }
        }
    }
}
