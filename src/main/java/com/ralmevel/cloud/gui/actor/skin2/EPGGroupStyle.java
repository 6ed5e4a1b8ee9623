/*
 * Group style whose interval equals the margin scaled by the given ppu.
 */
package com.ralmevel.cloud.gui.actor.skin2;

public class EPGGroupStyle extends BaseGroupStyle{
    public float getInterval(float ppu){
        return margin*ppu;
    }

}
