// Stand-in for com.longtailvideo.jwplayer.e.i of the JW Player Android SDK (not served by any
// registry): a media description that turns itself into JSON for the player script
// (used by the project file com/longtailvideo/jwplayer/c/m.java).
package com.longtailvideo.jwplayer.e;

import org.json.JSONObject;

public interface i {
    JSONObject toJson();
}
