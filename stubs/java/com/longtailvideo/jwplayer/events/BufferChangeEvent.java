// Stand-in for com.longtailvideo.jwplayer.events.BufferChangeEvent of the JW Player Android SDK (not
// served by any registry). The project only names the type; the stand-in player sends none.
package com.longtailvideo.jwplayer.events;

public class BufferChangeEvent {
}
