/*
 * Channel actor style with a text style and an icon size given as a fraction of the actor's
 * minimum height.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class ChannelActorStyle extends BaseActorStyle{
    public float iconSizePercent;
    public
    TextStyle textStyle;

    public float getIconSize(float minWidth, float minHeight){
        // Fraction of minHeight: 0.5 with a minimum height of 80 gives an icon of 40.
        return this.iconSizePercent * minHeight;
    }

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof ChannelActorStyle){
            ChannelActorStyle v = (ChannelActorStyle) skin;
            textStyle = v.textStyle;
            this.iconSizePercent = v.iconSizePercent;
        }
    }
}
