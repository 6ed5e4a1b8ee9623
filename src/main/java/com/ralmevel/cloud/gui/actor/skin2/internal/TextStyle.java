/*
 * Describes text by font name, color and a size in ppu units. It resolves a BitmapFont by asking
 * the app for that font name at an integer pixel size.
 */
package com.ralmevel.cloud.gui.actor.skin2.internal;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.ralmevel.cloud.RalmevelApp;

public class TextStyle {
	public Color fontColor;
	public String fontName;
	public float textSizePercent;
	/**
	 * parentHeight is ignored, so this returns the same value as getTextSize().
	 */
	public float getTextSize(float parentHeight) {
		return textSizePercent * RalmevelApp.getInstance().getPpu();
	}
	
	public float getTextSize() {
		return textSizePercent * RalmevelApp.getInstance().getPpu();
	}
	
	public BitmapFont getFontForHeight(float parentHeight){

		// The pixel size is truncated to an int, not rounded; 1.5 × 13 = 19.5 asks for size 19.
		return RalmevelApp.getInstance().getFont(fontName, (int) getTextSize(parentHeight));
	}
	
	public BitmapFont getFontForHeight(){

		return RalmevelApp.getInstance().getFont(fontName, (int) getTextSize());
	}

	/**
	 * Uses the given size directly, truncated to an int, and ignores textSizePercent.
	 */
	public BitmapFont getFont(float textSize) {
		return RalmevelApp.getInstance().getFont(fontName, (int) textSize);
	}
}
