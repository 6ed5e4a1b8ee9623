/*
 * Style for a reminder actor, holding four drawables, a text style and an icon size in ppu units.
 * fillBase copies all six fields from a parent of the same class after the base fields.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class ReminderActorStyle extends BaseActorStyle {
	
	public Drawable rec;
	public Drawable rec_black;
	public Drawable rem;
	public Drawable cat;
	public TextStyle textStyle;
	public float iconSize;
	
	/**
	 * Both arguments are ignored; the result is iconSize times the app's ppu, for example 2 × 10 =
	 * 20.
	 */
	public float getIconSize(float parentWidth, float parentHeightWithoutTopAndBottom) {
		return iconSize*RalmevelApp.getInstance().getPpu();
	}

	@Override
	public void fillBase(BaseStyle parent) {
		super.fillBase(parent);
		// A parent of any other BaseStyle class contributes only what super.fillBase copies.
		if(parent instanceof ReminderActorStyle){
			ReminderActorStyle derivated = (ReminderActorStyle) parent;
			cat = derivated.cat;
			rec = derivated.rec;
			rec_black = derivated.rec_black;
			rem = derivated.rem;
			textStyle = derivated.textStyle;
			iconSize = derivated.iconSize;
		}
	}

	

	

}
