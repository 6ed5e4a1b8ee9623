// Stand-in for com.longtailvideo.jwplayer.configuration.PlayerConfig of the JW Player Android SDK
// (not served by any registry): the setup options of a JWPlayerView, made with its Builder.
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

public class PlayerConfig {
    private final boolean autostart;
    private final boolean controls;
    private final boolean preload;
    private final List<PlaylistItem> playlist;

    private PlayerConfig(Builder builder) {
        this.autostart = builder.autostart;
        this.controls = builder.controls;
        this.preload = builder.preload;
        this.playlist = builder.playlist;
    }

    public boolean getAutostart() {
        return autostart;
    }

    /**
     * Null when the builder was given no playlist.
     */
    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public static class Builder {
        private boolean autostart;
        private boolean controls = true;
        private boolean preload;
        private List<PlaylistItem> playlist;

        public Builder autostart(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public Builder controls(boolean controls) {
            this.controls = controls;
            return this;
        }

        public Builder preload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public Builder playlist(List<PlaylistItem> playlist) {
            this.playlist = playlist;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
