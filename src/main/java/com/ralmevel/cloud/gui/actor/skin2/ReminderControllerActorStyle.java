/*
 * Style for a reminder controller actor, holding three drawables and a text style. fillBase copies
 * these four fields by reference from a parent of the same class, after super has copied the base
 * fields.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class ReminderControllerActorStyle extends BaseActorStyle {

	public Drawable from_reminder;
	public Drawable to_reminder;
	public Drawable wait;
	public TextStyle textStyle;

	@Override
	public void fillBase(BaseStyle parent) {
		super.fillBase(parent);
		if(parent instanceof ReminderControllerActorStyle){
			ReminderControllerActorStyle derivated = (ReminderControllerActorStyle)parent;
			from_reminder = derivated.from_reminder;
			to_reminder = derivated.to_reminder;
			textStyle = derivated.textStyle;
			wait = derivated.wait;
		}
	}
	
	

}
