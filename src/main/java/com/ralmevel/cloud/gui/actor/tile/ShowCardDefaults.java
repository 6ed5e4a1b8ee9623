/*
 * Provides one shared listener that opens and closes detail views for tiles picked in a pageable
 * tile group. showCard acts on the actor's type. A channel actor loads its channel. A tile actor
 * either opens the single-movie screen or builds an inline card beside the tile and pushes it onto
 * the group's layout manager. The inline card lives in the listener's own field, and hideCard
 * removes and disposes it, so each inline showCard must be followed by a hideCard before the next
 * one.
 */
package com.ralmevel.cloud.gui.actor.tile;

import com.galleza.localization.LF;
import com.galleza.ralmevel.api.entity.Movie;
import com.badlogic.gdx.math.Vector2;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.TileActor;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.channels.ChannelActor;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.gui.actor.vod.VODCardGroup;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.gui.screen.OneMovieScreen;

/**
 * Default implementation of {@link PageableTileGroup.PageableTileListener}.
 */
public class ShowCardDefaults {
    private static final String TAG = ShowCardDefaults.class.getSimpleName();

    /**
     * Default implementation of {@link PageableTileGroup.PageableTileListener}.
     * Opens the movie screen (or a {@link VODCardGroup}) when an actor is selected and removes the card on hide.
     * */
    public final static PageableTileGroup.PageableTileListener<Movie, BaseActor> def = new Impl<>();

    public static class Impl<T, Actor extends BaseActor> implements PageableTileGroup.PageableTileListener<T, Actor> {
        /**
         * The inline card currently open, or null; only the inline branch of showCard sets it and
         * only hideCard clears it.
         */
        private VODCardGroup cardActor;
        private boolean useSeparateScreenForVod = true;

        @Override
        public void showCard(PageableTileGroup<T, Actor> src, T item, Actor actor) {
            if (actor instanceof ChannelActor) {
                ((ChannelActor) actor).loadChannel();
                GdxUtils.requestRendering();
            } else if (actor instanceof TileActor){
                if (useSeparateScreenForVod) {
                    RalmevelApp.getInstance().showScreen(OneMovieScreen.class, true);
                    OneMovieScreen movieScreen = RalmevelApp.getInstance().getScreen(OneMovieScreen.class);

                    // Converts the tile's corner from the group's coordinates to stage coordinates
                    // and then to screen coordinates, where libGDX puts y = 0 at the top; for
                    // example, a tile at (100, 40) in a group placed at stage (20, 10) becomes
                    // stage (120, 50) before the screen flip.
                    final Vector2 animationOrigin = src.getRalmevelStage().stageToScreenCoordinates(
                            src.localToStageCoordinates(new Vector2(actor.getX(), actor.getY())));
                    movieScreen.setParameters(src.getSkin(), ((TileActor) actor).getMovie(), animationOrigin);

                    RalmevelApp.getInstance().getStatusBar().addToHeader(((TileActor) actor).getMovie().getLocalizedTitle(LF.l()));

                } else {
                    // Only one inline card may be open at a time, so hideCard must have cleared
                    // the field first; the assert is checked only when assertions are enabled.
                    assert cardActor == null;

                    final Vector2 animationOrigin = src.getRalmevelStage().stageToScreenCoordinates(
                            src.localToStageCoordinates(new Vector2(actor.getX(), actor.getY())));
                    cardActor = new VODCardGroup(src.getSkin(), ((TileActor) actor).getMovie(), src.getPpu(), animationOrigin);

                    src.setGroupPosition(actor, cardActor);
                    // With no layout manager the card is still added to the group, but it is not
                    // pushed.
                    ILayoutManager layoutManager = src.obtainLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.push(src, cardActor);
                    }

                    actor.setHighlight(false);
                }
            } else {
                // Any other actor type is only logged and nothing opens.
                GdxUtils.error(TAG, "unknown actor=" + actor + " src=" + src + " item=" + item);
            }
        }

        @Override
        public boolean hideCard(PageableTileGroup<T, Actor> src, T item, Actor actor) {
            boolean removed;

            if (cardActor != null) {
                src.removeActor(cardActor);
                ILayoutManager manager = src.obtainLayoutManager();
                if (manager != null) {
                    manager.popLayout(cardActor);
                }
                cardActor.dispose();
                cardActor = null;
                src.invalidateMoveBox();
                removed = true;

            } else {
                removed = false;
            }

            return removed;
        }
    }
}
