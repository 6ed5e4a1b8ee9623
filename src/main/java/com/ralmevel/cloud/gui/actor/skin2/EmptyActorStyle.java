/*
 * Actor style with no background, black background, highlight, padding or margin.
 */
package com.ralmevel.cloud.gui.actor.skin2;

public class EmptyActorStyle extends BaseActorStyle {
    public EmptyActorStyle() {
        this.background = null;
        this.blackBackground = null;
        this.paddingPercent = 0;
        this.marginPercent = 0;
        this.highlightStyle = null;
    }

    /**
     * Copies everything from skin first, then clears the same five fields, so only useAlphaMask
     * keeps the copied value.
     */
    public EmptyActorStyle(BaseActorStyle skin) {
        super(skin);
        this.background = null;
        this.blackBackground = null;
        this.paddingPercent = 0;
        this.marginPercent = 0;
        this.highlightStyle = null;
    }

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
    }
}
