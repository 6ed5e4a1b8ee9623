/*
 * Style for text input actors with text and header styles, copied by fillBase only when the source
 * is also an input style.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class InputActorStyle extends BaseActorStyle{

    /**
     * Для ввода текстовых данных
     * */

    public
    TextStyle textStyle;
    public
    TextStyle headerStyle;

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof InputActorStyle){
            InputActorStyle v = (InputActorStyle) skin;
            this.textStyle = v.textStyle;
            this.headerStyle = v.headerStyle;

        }
    }
}
