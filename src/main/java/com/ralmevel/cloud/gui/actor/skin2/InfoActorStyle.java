/*
 * Info actor style with rem, rec and rec_black drawables, header and text styles and an icon size
 * in PPU units; PurchaseInfoActorStyle builds on it.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class InfoActorStyle extends BaseActorStyle{

    public
    Drawable rem, rec, rec_black;

    public
    TextStyle headerStyle, textStyle;

    //px*PPU
    public float iconSize;

    public float getIconSize(float minWidth, float minHeight) {
        // iconSize 0.5 at an app PPU of 60 gives a 30-pixel icon, independent of the actor size.
        return RalmevelApp.getInstance().getPpu() * this.iconSize;
    }


    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof InfoActorStyle){
            InfoActorStyle v = (InfoActorStyle) skin;
            this.rem = v.rem;
            this.rec = v.rec;
            this.rec_black = v.rec_black;
            this.headerStyle = v.headerStyle;
            this.textStyle = v.textStyle;
            this.iconSize = v.iconSize;

        }
    }

}
