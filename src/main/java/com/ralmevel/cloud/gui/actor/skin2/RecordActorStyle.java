/*
 * Recording actor style with plain and bold text styles, cat, rec and rec_black drawables and an
 * icon size in PPU units, all copied by fillBase from another record style.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class RecordActorStyle extends BaseActorStyle{
    public
    TextStyle textStyle;
    public
    TextStyle textBoldStyle;


    /**
     * PPU*
     * */
    public float iconSize;

    public Drawable cat;

    public Drawable rec, rec_black;


    public float getIconSize(float minWidth, float minHeight) {
        // iconSize 0.4 at an app PPU of 75 gives a 30-pixel icon.
        return RalmevelApp.getInstance().getPpu() * this.iconSize;
    }


    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof RecordActorStyle){
            RecordActorStyle v = (RecordActorStyle) skin;
            textStyle = v.textStyle;
            textBoldStyle = v.textBoldStyle;
            cat = v.cat;
            rec = v.rec;
            this.rec_black = v.rec_black;
            iconSize = v.iconSize;
        }
    }
}
