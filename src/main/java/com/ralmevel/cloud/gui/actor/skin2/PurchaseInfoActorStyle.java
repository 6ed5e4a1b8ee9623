/*
 * Info style that also places text at a fraction of the minimum width.
 */
package com.ralmevel.cloud.gui.actor.skin2;

public class PurchaseInfoActorStyle extends InfoActorStyle{

    public float textPosXPercent;

    public float getTextPosX(float minWidth){
        // textPosXPercent 0.25 with a minimum width of 400 puts text at x 100.
        return minWidth*textPosXPercent;
    }

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof PurchaseInfoActorStyle){
            PurchaseInfoActorStyle v = (PurchaseInfoActorStyle) skin;
            this.textPosXPercent = v.textPosXPercent;

            this.iconSize = v.iconSize;
            this.textStyle = v.textStyle;
        }
    }
}
