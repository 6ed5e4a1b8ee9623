/*
 * Group style with a margin in PPU units; getMargin scales it by the caller's ppu, so margin 0.5
 * at ppu 40 gives 20.
 */
package com.ralmevel.cloud.gui.actor.skin2;

public class BaseGroupStyle extends BaseStyle{
    public float margin;


    public float getMargin(float ppu){
        return margin*ppu;
    }

    @Override
    public void fillBase(BaseStyle skin) {
        super.fillBase(skin);
        if (skin instanceof BaseGroupStyle){
            this.margin = ((BaseGroupStyle) skin).margin;
        }
    }
}
