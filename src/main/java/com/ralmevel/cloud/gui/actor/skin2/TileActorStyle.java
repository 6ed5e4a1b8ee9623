/*
 * Tile actor style with three text styles. fillBase also copies marginPercent from a tile parent.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class TileActorStyle extends BaseActorStyle {
	public TextStyle rateStyle;
	public TextStyle rateNumStyle;
	public TextStyle yearStyle;
	@Override
	public void fillBase(BaseStyle parent) {
		super.fillBase(parent);
		if(parent instanceof TileActorStyle){
			TileActorStyle derivated = (TileActorStyle)parent;
			rateStyle = derivated.rateStyle;
			rateNumStyle = derivated.rateNumStyle;
			yearStyle = derivated.yearStyle;
			// marginPercent is a field from an ancestor class, but here it is copied only when the
			// parent is a TileActorStyle.
			marginPercent = derivated.marginPercent;
		}
	}
}
