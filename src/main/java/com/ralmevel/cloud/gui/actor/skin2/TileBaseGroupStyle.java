/*
 * Group style whose margin doubles as the spacing between tiles.
 */
package com.ralmevel.cloud.gui.actor.skin2;

public class TileBaseGroupStyle extends BaseGroupStyle {
	
	public float getTileInterval(float ppu) {
		// The ppu is passed in rather than read from the app; for example, a margin of 0.5 at 20
		// gives 10.
		return margin*ppu;
	}

	@Override
	public void fillBase(BaseStyle parent) {
		super.fillBase(parent);
	}

}
