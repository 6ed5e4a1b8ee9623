/*
 * Purchase list screen that MyBaseScreen fills with items of type "package".
 */
package com.ralmevel.cloud.gui.screen.services;

public class MyPackagesScreen extends MyBaseScreen {

    protected String getTypeFilter(){
        return "package";
    }
}
