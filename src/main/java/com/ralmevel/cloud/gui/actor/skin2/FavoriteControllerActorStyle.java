/*
 * Controller style with from_favorite, to_favorite and wait drawables and a text style; fillBase
 * copies all four, after the base fields, only from another style of this type.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class FavoriteControllerActorStyle extends BaseActorStyle {
    public Drawable from_favorite, to_favorite;
    public
    TextStyle textStyle;

    public Drawable wait;

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof FavoriteControllerActorStyle){
            FavoriteControllerActorStyle v = (FavoriteControllerActorStyle) skin;
            this.from_favorite = v.from_favorite;
            this.to_favorite = v.to_favorite;
            this.textStyle = v.textStyle;
            this.wait = v.wait;
        }
    }
}
