/*
 * Parent control channel style with a text style and an icon sized as a fraction of the actor's
 * minimum height.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class ParentControlChannelActorStyle extends BaseActorStyle {
    public float iconSizePercent;
    public
    TextStyle textStyle;

    public float getIconSize(float minWidth, float minHeight){
        // 0.5 of a minimum height of 64 gives an icon of 32.
        return this.iconSizePercent * minHeight;
    }

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof ParentControlChannelActorStyle){
            ParentControlChannelActorStyle v = (ParentControlChannelActorStyle) skin;
            textStyle = v.textStyle;
            this.iconSizePercent = v.iconSizePercent;
        }
    }
}
