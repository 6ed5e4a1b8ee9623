/*
 * Single-method action contract that the command classes here implement.
 */
package com.ralmevel.cloud.gui.actor.command.cmd;

public interface ICommand {
    void run();
}
