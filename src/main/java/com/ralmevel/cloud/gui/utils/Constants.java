/*
 * Integer key codes for remote-control and keyboard buttons, plus a test that accepts two
 * different codes as a confirm press.
 */
package com.ralmevel.cloud.gui.utils;

import com.badlogic.gdx.Input;

public class Constants {
	public static final int KEY_OK = 66;
	public static final int KEY_BACK = 4;
	public static final int KEY_HELP = 191;
	public static final int KEY_MENU = 82;
	public static final int KEY_SEARCH = 195;
	
	public static final int KEY_PG_UP = 188;
	public static final int KEY_PG_DOWN = 189;
	
	public static final int KEY_LEFT = 21;
	public static final int KEY_RIGHT = 22;
	
	public static final int KEY_UP = 19;
	public static final int KEY_DOWN = 20;
	
	public static final int KEY_UP_LEFT = 268;
	public static final int KEY_UP_RIGHT = 270;
	public static final int KEY_DOWN_LEFT = 269;
	public static final int KEY_DOWN_RIGHT = 271;
	
	// volume
	public static final int KEY_VOLUME_UP = 24;
	public static final int KEY_VOLUME_DOWN = 25;
	public static final int KEY_VOLUME_MUTE = 164;
	
	// digits
	public static final int KEY_1 = 8;
	public static final int KEY_2 = 9;
	public static final int KEY_3 = 10;
	public static final int KEY_4 = 11;
	public static final int KEY_5 = 12;
	public static final int KEY_6 = 13;
	public static final int KEY_7 = 14;
	public static final int KEY_8 = 15;
	public static final int KEY_9 = 16;
	public static final int KEY_0 = 7;
	
	public static final int KEY_ACCEPT = 190;
	 
	public static final int KEY_RED = 183;
	public static final int KEY_GREEN = 184;
	public static final int KEY_YELLOW = 185;
	public static final int KEY_INFO = 192;
	public static final int KEY_GUIDE = 194;

	/**
	 * Compares against libGDX's Input.Keys.DPAD_CENTER rather than a constant from this class.
	 */
	public static boolean isNonStandardOk(int keyCode) {
		return keyCode == Input.Keys.DPAD_CENTER;
	}

	/**
	 * True for either KEY_OK or the DPAD_CENTER code, so callers handling confirm should use this
	 * instead of comparing against KEY_OK alone.
	 */
	public static boolean isOK(int keyCode) {
		return keyCode == KEY_OK || isNonStandardOk(keyCode);
	}
}
