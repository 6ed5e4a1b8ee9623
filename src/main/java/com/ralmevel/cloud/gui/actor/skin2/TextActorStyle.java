/*
 * Adds a single text style to BaseActorStyle. It can be copied from another actor style, taking
 * the text style only when that style is a TextActorStyle.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class TextActorStyle extends BaseActorStyle{
	public TextActorStyle(){
		super();
	}
	
	public TextActorStyle(BaseActorStyle button) {
		super(button);
		// Runs after the superclass copy; textStyle stays null unless button is a TextActorStyle.
		fillBase(button);
	}

	public TextStyle textStyle;
	@Override
	public void fillBase(BaseStyle parent) {
		super.fillBase(parent);
		if(parent instanceof TextActorStyle){
			TextActorStyle derivated = (TextActorStyle)parent;
			textStyle = derivated.textStyle;
		}
	}
	
}
