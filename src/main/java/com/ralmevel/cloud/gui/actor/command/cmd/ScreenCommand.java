/*
 * Command that asks the application singleton to show one fixed screen class.
 */
package com.ralmevel.cloud.gui.actor.command.cmd;

import com.ralmevel.cloud.RalmevelApp;

import ua.com.integer.dde.res.screen.AbstractScreen;

public class ScreenCommand implements ICommand {

    private Class<? extends AbstractScreen> clazz;

    public ScreenCommand(Class<? extends AbstractScreen> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void run() {
        // A null class makes run do nothing.
        if (clazz != null) {
            RalmevelApp.getInstance().showScreen(clazz);
        }
    }
}
