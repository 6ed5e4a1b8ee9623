/*
 * Status bar style with a header text style and an icon size that is scaled by the app's ppu. It
 * can also be built from a MenuActorStyle through fillBase.
 */
package com.ralmevel.cloud.gui.actor.skin2;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.skin2.internal.TextStyle;

public class StatusBarStyle extends BaseActorStyle {
	public TextStyle headerStyle;
	public float iconSize;
	public StatusBarStyle(){
		super();
	}


	public StatusBarStyle(MenuActorStyle menuActorStyle) {
		super();
		// headerStyle and iconSize are copied only when the argument is a StatusBarStyle;
		// otherwise only the fields taken by super.fillBase are set.
		fillBase(menuActorStyle);
	}

	public float getIconSize() {
		// Converts the stored size into pixels with the app's ppu, for example 1.5 × 20 = 30.
		return iconSize * RalmevelApp.getInstance().getPpu();
	}

	@Override
	public void fillBase(BaseStyle parent) {
		super.fillBase(parent);
		if(parent instanceof StatusBarStyle){
			StatusBarStyle derivated = (StatusBarStyle) parent;
			headerStyle = derivated.headerStyle;
			iconSize = derivated.iconSize;
		}
	}

}
