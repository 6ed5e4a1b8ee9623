package com.ralmevel.cloud.gui.screen.services;

public class MyServicesScreen extends MyBaseScreen {

    /**
     * Type "service" reaches PurchaseGroup.setTypeFilter through MyBaseScreen.show.
     */
    protected String getTypeFilter(){
        return "service";
    }
}
