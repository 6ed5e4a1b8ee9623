/*
 * EPG card style with the cat, rem and rec drawables, text and header styles, a top margin and an
 * icon size, all copied by fillBase from another card style.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class EPGCardActorStyle extends BaseActorStyle{
    public
    Drawable cat, rem, rec;

    public float iconSizePercent;
    public
    TextStyle textStyle;

    public
    TextStyle headerStyle;

    public float marginTop;

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof EPGCardActorStyle){
            EPGCardActorStyle v = (EPGCardActorStyle) skin;
            this.cat = v.cat;
            this.rem = v.rem;
            this.rec = v.rec;
            this.iconSizePercent = v.iconSizePercent;
            this.textStyle = v.textStyle;
            this.headerStyle = v.headerStyle;
            this.marginTop = v.marginTop;
        }
    }

    public float getIconSize(float minWidth, float minHeight){
        // Unlike ChannelActorStyle, the fraction scales the app PPU rather than the actor size:
        // 0.4 at PPU 100 gives 40.
        return this.iconSizePercent * RalmevelApp.getInstance().getPpu();
    }

}
