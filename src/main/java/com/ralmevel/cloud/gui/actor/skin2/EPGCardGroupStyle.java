/*
 * Card group style that adds no fields; fillBase behaves as TileBaseGroupStyle's.
 */
package com.ralmevel.cloud.gui.actor.skin2;

public class EPGCardGroupStyle extends TileBaseGroupStyle {

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
    }
}
