// Stand-in for com.longtailvideo.jwplayer.media.playlists.PlaylistItem of the JW Player Android SDK
// (not served by any registry): one entry of a playlist, the media file to play.
package com.longtailvideo.jwplayer.media.playlists;

public class PlaylistItem {
    private final String file;

    private PlaylistItem(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public static class Builder {
        private String file;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public PlaylistItem build() {
            return new PlaylistItem(file);
        }
    }
}
