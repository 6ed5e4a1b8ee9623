/*
 * Actor style whose padding and margin are fractions scaled by the app-wide PPU. fillBase chains
 * up through BaseStyle, and each subclass copies its own fields only when the source is of its
 * type, so a plainer source fills only the shared fields.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.skin2.internal.HighlightStyle;

public class BaseActorStyle  extends BaseStyle{

    public HighlightStyle highlightStyle;

    public boolean useAlphaMask;

    /**
     * Copies through the overridden fillBase, so a subclass's own fields are filled as well when
     * skin matches its type.
     */
    public BaseActorStyle(BaseActorStyle skin) {
        fillBase(skin);
    }

    public BaseActorStyle() {
    }

    /**
     * Multiplied by app ppu
     * */
    public float paddingPercent;
    /**
     * Multiplied by app ppu
     * */
    public float marginPercent;


    public Drawable background;

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof BaseActorStyle){
            BaseActorStyle v = (BaseActorStyle) skin;
            paddingPercent = v.paddingPercent;
            marginPercent = v.marginPercent;
            background = v.background;
            highlightStyle = v.highlightStyle;
            useAlphaMask = v.useAlphaMask;
        }
    }

    public float getPadding(float minWidtht, float minHeight) {
        // paddingPercent 0.05 at an app PPU of 200 gives 10 pixels.
        return paddingPercent * RalmevelApp.getInstance().getPpu();
    }

    public float getMargin(float minWidtht, float minHeight) {
        return marginPercent * RalmevelApp.getInstance().getPpu();
    }

    public float getIndent(float minWidtht, float minHeight) {
        // Padding plus margin: 0.05 and 0.1 at an app PPU of 200 give 30 pixels.
        return (paddingPercent + marginPercent) * RalmevelApp.getInstance().getPpu();
    }

    public Drawable getAlphaMask() {
        return RalmevelApp.getInstance().getAlphaMask();
    }

}
