// Stand-in for com.longtailvideo.jwplayer.media.captions.CaptionType of the JW Player Android SDK
// (not served by any registry): the kind of a caption track.
package com.longtailvideo.jwplayer.media.captions;

public enum CaptionType {
    CAPTIONS,
}
