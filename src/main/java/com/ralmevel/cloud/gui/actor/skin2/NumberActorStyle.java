/*
 * Number actor style with number and header text styles, both copied by fillBase when the source
 * is also a number style.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class NumberActorStyle extends BaseActorStyle{
    public
    TextStyle numberStyle;
    public
    TextStyle headerStyle;

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof NumberActorStyle) {
            NumberActorStyle v = (NumberActorStyle) skin;
            this.numberStyle = v.numberStyle;
            this.headerStyle = v.headerStyle;
        }
    }
}
