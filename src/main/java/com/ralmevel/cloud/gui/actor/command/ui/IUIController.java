/*
 * Contract for showing a screen by path, reporting success.
 */
package com.ralmevel.cloud.gui.actor.command.ui;

public interface IUIController {
    public boolean showScreen(String path);
}
