// Stand-in for com.npaw.youbora.lib6.jwplayer.JWPlayerAdapter of the NPAW Youbora JW Player
// adapter (not served by any registry). A plain stand-in: it keeps the player it would watch.
package com.npaw.youbora.lib6.jwplayer;

import com.longtailvideo.jwplayer.JWPlayerView;

public class JWPlayerAdapter {
    private final JWPlayerView player;

    public JWPlayerAdapter(JWPlayerView player) {
        this.player = player;
    }

    public JWPlayerView getPlayer() {
        return player;
    }
}
