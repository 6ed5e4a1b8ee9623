// Stand-in for com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents of the JW Player
// Android SDK (not served by any registry): the listener interfaces a JWPlayerView calls.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.BufferChangeEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;

import java.util.List;

public interface VideoPlayerEvents {
    interface OnBufferListener {
        void onBuffer(PlayerState oldState);
    }

    interface OnBufferChangeListener {
        void onBufferChange(BufferChangeEvent event);
    }

    interface OnCompleteListener {
        void onComplete();
    }

    interface OnErrorListenerV2 {
        void onError(ErrorEvent event);
    }

    interface OnIdleListener {
        void onIdle(PlayerState oldState);
    }

    interface OnPauseListener {
        void onPause(PlayerState oldState);
    }

    interface OnPlayListener {
        void onPlay(PlayerState oldState);
    }

    interface OnSeekListener {
        void onSeek(int position, int offset);
    }

    interface OnSeekedListener {
        void onSeeked();
    }

    interface OnAudioTracksListener {
        void onAudioTracks(List<AudioTrack> tracks);
    }

    interface OnAudioTrackChangedListener {
        void onAudioTrackChanged(int index);
    }

    interface OnCaptionsListListener {
        void onCaptionsList(List<Caption> captions);
    }

    interface OnCaptionsChangedListener {
        void onCaptionsChanged(int index, List<Caption> captions);
    }

    interface OnTimeListener {
        void onTime(long position, long duration);
    }

    /**
     * The JWPlayerView stub has no method that registers this listener and never calls it, while
     * the SDK's view reports taps on its display through it.
     */
    interface OnDisplayClickListener {
        void onDisplayClick();
    }

    interface OnSetupErrorListener {
        void onSetupError(String message);
    }
}
