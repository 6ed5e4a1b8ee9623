// Stand-in for com.google.android.exoplayer.MediaFormat of ExoPlayer v1 (no longer served by any
// registry): the description of one media track, as the project file
// com/longtailvideo/jwplayer/c/m.java reads it.
package com.google.android.exoplayer;

public class MediaFormat {
    public String trackId;
    public String mimeType;
    public String language;
    public int width;
    public int height;
    public int bitrate;
    public boolean adaptive;
}
