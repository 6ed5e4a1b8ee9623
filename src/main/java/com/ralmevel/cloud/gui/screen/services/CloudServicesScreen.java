/*
 * Server showcase screen bound to the cloud.services showcase and to cloud.services.background.
 */
package com.ralmevel.cloud.gui.screen.services;

public class CloudServicesScreen extends ServerShowcaseScreen {
    
    public CloudServicesScreen() {
    	setShowcaseLabel("cloud.services");
    }

}
