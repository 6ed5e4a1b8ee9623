/*
 * Notification style with text and header styles and an icon sized as a fraction of the actor's
 * minimum height.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class NotificationActorStyle extends BaseActorStyle{
    public float iconSizePercent;
    public
    TextStyle textStyle;
    public
    TextStyle headerStyle;


    public float getIconSize(float minWidth, float minHeight){
        // Fraction of minHeight: 0.6 with a minimum height of 50 gives an icon of 30.
        return this.iconSizePercent * minHeight;
    }

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof NotificationActorStyle){
            NotificationActorStyle v = (NotificationActorStyle) skin;
            textStyle = v.textStyle;
            this.headerStyle = v.headerStyle;
            this.iconSizePercent =  v.iconSizePercent;
        }
    }
}
