/*
 * Parent control style with a text style and an icon size given as a fraction of the minimum
 * height.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class ParentControlActorStyle extends BaseActorStyle{
    public float iconSizePercent;
    public
    TextStyle textStyle;

    public float getIconSize(float minWidth, float minHeight){
        // 0.25 of a minimum height of 120 gives an icon of 30.
        return this.iconSizePercent * minHeight;
    }

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof ParentControlActorStyle){
            ParentControlActorStyle v = (ParentControlActorStyle) skin;
            textStyle = v.textStyle;
            this.iconSizePercent = v.iconSizePercent;
        }
    }
}
