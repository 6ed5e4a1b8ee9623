/*
 * Command that asks the UI controller to show the screen identified by the stored path. The
 * controller must be non-null when run is called.
 */
package com.ralmevel.cloud.gui.actor.command;

import com.ralmevel.cloud.gui.actor.command.cmd.ICommand;
import com.ralmevel.cloud.gui.actor.command.ui.IUIController;

public class UICommand implements ICommand {
    private String path;
    private IUIController controller;

    public UICommand(String path, IUIController controller) {
        this.path = path;
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.showScreen(path);
    }
}
