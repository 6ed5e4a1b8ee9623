// Stand-in for com.longtailvideo.jwplayer.core.i of the JW Player Android SDK (not served by any
// registry): the player state that the project file core/a/c.java reads for a safe region: the
// queue of pending safe-region requests and the view whose display metrics convert dp to pixels.
package com.longtailvideo.jwplayer.core;

import android.view.View;

import java.util.LinkedList;
import java.util.Queue;

public class i {
    public final Queue<SafeRegionRequest> k = new LinkedList<SafeRegionRequest>();
    public View a_4;

    public interface SafeRegionRequest {
        /** Receives the region in pixels. */
        void a(int x, int y, int width, int height);
    }
}
