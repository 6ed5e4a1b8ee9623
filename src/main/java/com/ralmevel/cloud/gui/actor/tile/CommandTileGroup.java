/*
 * Opens a movie card when one of this group's tiles is triggered, and closes that card again. The
 * path depends on a flag. With the flag set, which is its starting value and is never changed
 * here, the card is a separate movie screen with the movie title added to the status-bar header.
 * Otherwise a VODCardGroup is built inside the group and pushed onto the layout manager, and
 * removeCardActor later pops and disposes it. The back button and each new trigger both close the
 * current card first.
 */
package com.ralmevel.cloud.gui.actor.tile;

import com.galleza.localization.LF;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.TileActor;
import com.ralmevel.cloud.gui.actor.base.BaseGroup;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.vod.VODCardGroup;
import com.ralmevel.cloud.gui.interfaces.ILayoutManager;
import com.ralmevel.cloud.gui.screen.OneMovieScreen;
import com.ralmevel.cloud.gui.utils.Size;

public class CommandTileGroup extends AbstractCommandTileGroup<TileActor> {

    private VODCardGroup cardActor;
    /**
     * Selects the separate-screen path in addCard. Nothing in this class changes it.
     */
    private boolean useSeparateScreenForVod = true;

    protected CommandTileGroup(Skin skin, Class<? extends TileBaseGroupStyle> skinClazz, float ppu) {
        super(skin, skinClazz, ppu);
    }

    public CommandTileGroup(Skin skin, Class<? extends TileBaseGroupStyle> skinClazz, int tileCount, Size size) {
        super(skin, skinClazz, tileCount, size);
    }

    @Override
    protected boolean removeCardActor() {
        if (cardActor != null) {
            removeActor(cardActor);
            ILayoutManager manager = obtainLayoutManager();
            if (manager != null) {
                // The layout is popped after the card is removed from the group, and then the card
                // is disposed and forgotten. Invalidating the move box makes navigation recompute
                // its bounds. Returning true lets onBackButton treat the back press as handled.
                manager.popLayout(cardActor);
            }
            cardActor.dispose();
            cardActor = null;
            invalidateMoveBox();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void addCard(TileActor tileActor) {
        if (useSeparateScreenForVod) {
            RalmevelApp.getInstance().showScreen(OneMovieScreen.class, true);
            OneMovieScreen movieScreen = RalmevelApp.getInstance().getScreen(OneMovieScreen.class);
            // The tile's local position is converted to stage coordinates and then to screen
            // coordinates, which gives the point the movie screen animates from.
            Vector2 animationOrigin = getRalmevelStage().stageToScreenCoordinates(localToStageCoordinates(new Vector2(tileActor.getX(), tileActor.getY())));
            movieScreen.setParameters(skin, tileActor.getMovie(), animationOrigin);
            RalmevelApp.getInstance().getStatusBar().addToHeader(tileActor.getMovie().getLocalizedTitle(LF.l()));
        } else {
            // Only one inline card may exist at a time. The trigger listener calls removeCardActor
            // before calling this method.
            assert cardActor == null;

            Vector2 animationOrigin = getRalmevelStage().stageToScreenCoordinates(localToStageCoordinates(new Vector2(tileActor.getX(), tileActor.getY())));
            cardActor = new VODCardGroup(skin, tileActor.getMovie(), getPpu(), animationOrigin);
            setGroupPosition(tileActor, cardActor);

            ILayoutManager layoutManager = obtainLayoutManager();
            if (layoutManager != null) {
                layoutManager.push(this, cardActor);
            }

            // The tile loses its highlight while its card is open.
            tileActor.setHighlight(false);
        }
    }

    /**
     * Clear ONLY tile actors
     */
    public void clearTileActors() {
        SnapshotArray<Actor> children = getChildren();
        final Actor[] actors = children.begin();
        // Iterating the begin() snapshot lets removeActor change the live children without
        // disturbing the loop. Only TileActors are removed and disposed.
        for (int i = 0, n = children.size; i < n; i++) {
            Actor actor = actors[i];
            if (actor instanceof TileActor) {
                removeActor(actor);
                ((TileActor) actor).dispose();
            }
        }
        // The inline card is not a TileActor, so it is closed separately before the snapshot is
        // released.
        removeCardActor();
        children.end();
    }

    @Override
    public void removeChildGroup(BaseGroup baseGroup) {
        super.removeChildGroup(baseGroup);
    }

}
