/*
 * Server showcase screen bound to the cloud.packages showcase and to cloud.packages.background.
 */
package com.ralmevel.cloud.gui.screen.services;

public class CloudPackagesScreen  extends ServerShowcaseScreen {
    
    public CloudPackagesScreen() {
    	setShowcaseLabel("cloud.packages");
    }

}
