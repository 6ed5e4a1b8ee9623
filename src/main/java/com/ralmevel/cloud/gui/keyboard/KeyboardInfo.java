/*
 * Reports the keyboard height; it is separate from the nested IKeyboardManager.KeyboardInfo
 * settings class.
 */
package com.ralmevel.cloud.gui.keyboard;

public interface KeyboardInfo {

    public int keyboardHeight();
}
