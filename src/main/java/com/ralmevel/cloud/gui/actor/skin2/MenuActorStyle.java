/*
 * Menu entry style adding a header text style, copied by fillBase and by the copy constructor,
 * which also takes all base actor fields.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class MenuActorStyle extends BaseActorStyle {

    public
    TextStyle headerStyle;

    public MenuActorStyle(MenuActorStyle skin) {
        super(skin);
        fillBase(skin);
    }

    public MenuActorStyle() {

    }

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof MenuActorStyle) {
            this.headerStyle = ((MenuActorStyle) skin).headerStyle;
        }
    }

}
