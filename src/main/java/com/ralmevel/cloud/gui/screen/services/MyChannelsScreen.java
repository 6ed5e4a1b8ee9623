/*
 * Purchase list screen that MyBaseScreen fills with items of type "channel", using its layout and
 * its show and hide cycle.
 */
package com.ralmevel.cloud.gui.screen.services;

import com.ralmevel.cloud.gui.actor.common.MenuActor;

public class MyChannelsScreen extends MyBaseScreen {

    private MenuActor searchButton;

    protected String getTypeFilter(){
        return "channel";
    }
}
