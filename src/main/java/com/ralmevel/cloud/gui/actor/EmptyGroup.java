/*
 * Tile group using TileBaseGroupStyle that never keeps a card: addCard ignores the actor it is
 * given, and removeCardActor always reports that nothing was removed.
 */
package com.ralmevel.cloud.gui.actor;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ralmevel.cloud.gui.actor.base.BaseActor;
import com.ralmevel.cloud.gui.actor.skin2.TileBaseGroupStyle;
import com.ralmevel.cloud.gui.actor.tile.AbstractCommandTileGroup;
import com.ralmevel.cloud.gui.utils.Size;

public class EmptyGroup extends AbstractCommandTileGroup<BaseActor>
{

    public EmptyGroup (Skin appSkin, float ppu)
    {
        super(appSkin, TileBaseGroupStyle.class, ppu);
    }

    public EmptyGroup (Skin appSkin, int minTileCount, Size mainScreenSize)
    {
        super(appSkin, TileBaseGroupStyle.class, minTileCount, mainScreenSize);
    }

    @Override
    protected boolean removeCardActor ()
    {
        return false;
    }

    @Override
    protected void addCard (BaseActor tileActor)
    {
    }
}
