/*
 * Label-with-image style holding one text style; fillImage does the copy, and fillBase runs it
 * after the base fields when the source matches.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class LabelImageActorStyle extends BaseActorStyle{

    public
    TextStyle textStyle;


    public LabelImageActorStyle(LabelImageActorStyle skin) {
        fillImage(skin);
    }

    public LabelImageActorStyle() {

    }

    private void fillImage(LabelImageActorStyle skin){
        this.textStyle = skin.textStyle;

    }

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof LabelImageActorStyle){
            fillImage((LabelImageActorStyle) skin);
        }
    }
}
