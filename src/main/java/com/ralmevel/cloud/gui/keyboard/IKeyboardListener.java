/*
 * Receives key down, up, typed and repeated events, plus back-button handling inherited from
 * IBackButton.
 */
package com.ralmevel.cloud.gui.keyboard;

import com.ralmevel.cloud.gui.actor.interfaces.IBackButton;

public interface IKeyboardListener extends IBackButton {

    boolean keyDown(int keycode);

    boolean keyUp(int keycode);

    boolean keyTyped(char character);

    boolean keyRepeated(int keycode);
}
