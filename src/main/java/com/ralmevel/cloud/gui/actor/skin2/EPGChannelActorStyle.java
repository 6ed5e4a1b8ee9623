/*
 * EPG channel style with number and header text styles, a fav drawable and an icon size in PPU
 * units, all copied by fillBase after the base fields.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class EPGChannelActorStyle extends BaseActorStyle {
    //px*PPU
    public float iconSize;

    public
    TextStyle numStyle;
    public
    TextStyle headerStyle;

    public
    Drawable fav;

    public float getIconSize(float minWidth, float minHeight) {
        // iconSize 0.3 at an app PPU of 100 gives a 30-pixel icon, whatever the actor's size.
        return RalmevelApp.getInstance().getPpu() * this.iconSize;
    }

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof EPGChannelActorStyle) {
            EPGChannelActorStyle v = (EPGChannelActorStyle) skin;
            this.headerStyle = v.headerStyle;
            this.fav = v.fav;
            this.iconSize = v.iconSize;
            this.numStyle = v.numStyle;
        }
    }

}
