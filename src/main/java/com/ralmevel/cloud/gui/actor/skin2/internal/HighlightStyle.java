/*
 * Highlight settings: an image, a frame color, and a radius and line width that are stored in ppu
 * units. The getters convert these to pixels using the app's ppu.
 */
package com.ralmevel.cloud.gui.actor.skin2.internal;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralmevel.cloud.RalmevelApp;

public class HighlightStyle {
	public Drawable highlightImage;
	public float radiusPercent;
	public float lineSizePercent;
	public Color frameColor;
	public float getLineSize(){
		// For example, a lineSizePercent of 0.2 at a ppu of 10 gives 2.
		return lineSizePercent * RalmevelApp.getInstance().getPpu();
	}

	public float getRadius() {
		return radiusPercent * RalmevelApp.getInstance().getPpu();
	}
}
