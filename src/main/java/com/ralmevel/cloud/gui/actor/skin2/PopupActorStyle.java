/*
 * Popup style with header and text styles and an image sized from the popup's smaller minimum
 * dimension.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class PopupActorStyle extends BaseActorStyle{
    public
    TextStyle headerStyle, textStyle;

    public float imageWidthPercent;

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof PopupActorStyle){
            PopupActorStyle v = (PopupActorStyle) skin;
            this.imageWidthPercent = v.imageWidthPercent;
            this.headerStyle = v.headerStyle;
            this.textStyle = v.textStyle;
        }
    }

    public float getImageSize(float minWidth, float minHeight) {
        // Uses the shorter side: 0.5 on a 300 by 200 popup gives 100.
        return this.imageWidthPercent * Math.min(minWidth, minHeight);
    }

}
