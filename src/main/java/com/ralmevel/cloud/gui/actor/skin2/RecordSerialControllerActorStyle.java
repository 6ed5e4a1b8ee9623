/*
 * Style for a record-serial controller actor, holding three drawables and a text style. fillBase
 * takes the base fields through super and copies these four fields only from a parent of the same
 * class.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class RecordSerialControllerActorStyle extends BaseActorStyle {

	public Drawable from_record;
	public Drawable to_record;
	public Drawable wait;
	public TextStyle textStyle;
	

	@Override
	public void fillBase(BaseStyle parent) {
		super.fillBase(parent);
		// The fields copy references, so this style shares the parent's drawables and TextStyle
		// instances until the JSON fields replace them.
		if(parent instanceof RecordSerialControllerActorStyle){
			RecordSerialControllerActorStyle derivated = (RecordSerialControllerActorStyle)parent;
			from_record = derivated.from_record;
			to_record = derivated.to_record;
			wait = derivated.wait;
			textStyle = derivated.textStyle;
		}
	}
	
	
	

}
