/*
 * Label style with one text style, copied by fillBase after the base fields when the source is a
 * label style.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class LabelActorStyle extends BaseActorStyle{

    public
    TextStyle textStyle;

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof LabelActorStyle){

            this.textStyle = ((LabelActorStyle) skin).textStyle;

        }
    }
}
