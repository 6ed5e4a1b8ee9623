/*
 * Adds a second header text style to InfoActorStyle. fillBase copies it only from a parent of the
 * same class, after the inherited fields.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class ReminderInfoActorStyle extends InfoActorStyle {

	public TextStyle headerStyle2;

	@Override
	public void fillBase(BaseStyle parent) {
		super.fillBase(parent);
		if(parent instanceof ReminderInfoActorStyle){
			ReminderInfoActorStyle derivated = (ReminderInfoActorStyle)parent;
			headerStyle2 = derivated.headerStyle2;
		}
	}

}
