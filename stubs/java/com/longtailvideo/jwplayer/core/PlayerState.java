// Stand-in for com.longtailvideo.jwplayer.core.PlayerState of the JW Player Android SDK (not served
// by any registry): the states the JWPlayerView stand-in moves through.
package com.longtailvideo.jwplayer.core;

public enum PlayerState {
    IDLE,
    PLAYING,
    PAUSED,
    COMPLETE,
}
