/*
 * Style with a body text style and a header text style. Both are copied by reference only from a
 * parent of the same class.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class TextAssetActorStyle extends BaseActorStyle {
	public TextStyle textStyle;
	public TextStyle headerStyle;
	@Override
	public void fillBase(BaseStyle parent) {
		super.fillBase(parent);
		if(parent instanceof TextAssetActorStyle){
			TextAssetActorStyle derivated = (TextAssetActorStyle)parent;
			textStyle = derivated.textStyle;
			headerStyle = derivated.headerStyle;
		}
	}

	
}
