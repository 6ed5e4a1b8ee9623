/*
 * Card group style adding one TextStyle field. fillBase does not copy that field, so only the
 * entry's own JSON sets it.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class VODCardGroupStyle extends TileBaseGroupStyle {
 	public TextStyle megogoStyle;

	@Override
	public void fillBase(BaseStyle parent) {
		super.fillBase(parent);
	}

}
