// Stand-in for com.longtailvideo.jwplayer.core.g of the JW Player Android SDK (not served by any
// registry): the bridge that runs a script in the player's page (used by the project file c/m.java).
package com.longtailvideo.jwplayer.core;

public interface g {
    void a(String script);
}
