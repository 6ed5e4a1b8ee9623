/*
 * Controller style with from_record, to_record and wait drawables and a text style, copied by
 * fillBase only from another style of this type after the base fields.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class RecordControllerActorStyle extends BaseActorStyle {
    public Drawable from_record, to_record;
    public
    TextStyle textStyle;

    public Drawable wait;

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof RecordControllerActorStyle){
            RecordControllerActorStyle v = (RecordControllerActorStyle) skin;
            this.from_record = v.from_record;
            this.to_record = v.to_record;
            this.wait = v.wait;
            this.textStyle = v.textStyle;
        }
    }
}
