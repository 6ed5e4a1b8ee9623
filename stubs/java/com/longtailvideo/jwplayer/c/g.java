// Stand-in for com.longtailvideo.jwplayer.c.g of the JW Player Android SDK (not served by any
// registry): the media engine's track formats, as the project file c/m.java reads and selects them.
// Track types: 0 video quality, 1 audio, 2 captions.
package com.longtailvideo.jwplayer.c;

import com.google.android.exoplayer.MediaFormat;

public interface g {
    /** Number of tracks of the type. */
    int a(int trackType);

    MediaFormat a(int trackType, int index);

    /** Index of the selected track of the type. */
    int b(int trackType);

    void b(int trackType, int index);

    /** Selects a caption track, -1 for none. */
    void c(int index);
}
