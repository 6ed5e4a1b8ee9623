// Stand-in for com.longtailvideo.jwplayer.JWPlayerView of the JW Player Android SDK (not served by
// any registry). A plain player: it decodes nothing and shows a black frame, but keeps state,
// position and duration and calls its listeners as a player does. setup() takes the first playlist
// item; play() "loads" it (every stream lasts STREAM_DURATION_MS) and advances the position with a
// main-looper Handler, calling onTime each TIME_INTERVAL_MS and onComplete at the end; pause(),
// seek() and stop() report onPause, onSeek/onSeeked and onIdle. Listeners are called on the main looper,
// after the call that caused them has returned.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.audio.AudioTrack;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JWPlayerView extends FrameLayout {
    public static final long STREAM_DURATION_MS = 30 * 60 * 1000;
    public static final long TIME_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Class<?>, List<Object>> listeners = new HashMap<>();
    private final List<AudioTrack> audioTracks = new ArrayList<>();
    private final List<Caption> captions = new ArrayList<>();

    private String file;
    private PlayerState state = PlayerState.IDLE;
    private long position;
    private long duration;
    private int currentAudioTrack;
    private int currentCaptions;
    private boolean fullscreen;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position = Math.min(position + TIME_INTERVAL_MS, duration);
            fireTime();
            if (position >= duration) {
                state = PlayerState.COMPLETE;
                for (VideoPlayerEvents.OnCompleteListener l : listeners(VideoPlayerEvents.OnCompleteListener.class)) {
                    l.onComplete();
                }
            } else {
                handler.postDelayed(this, TIME_INTERVAL_MS);
            }
        }
    };

    public JWPlayerView(Context context) {
        this(context, null);
    }

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Stops what plays and loads the config's first playlist item; the player then reports idle.
     * A config without a playlist item is a setup error.
     */
    public void setup(PlayerConfig config) {
        handler.removeCallbacks(tick);
        final PlayerState oldState = state;
        final List<PlaylistItem> playlist = config.getPlaylist();
        file = playlist == null || playlist.isEmpty() ? null : playlist.get(0).getFile();
        state = PlayerState.IDLE;
        position = 0;
        duration = 0;
        if (file == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (VideoPlayerEvents.OnSetupErrorListener l : listeners(VideoPlayerEvents.OnSetupErrorListener.class)) {
                        l.onSetupError("No playable sources found");
                    }
                }
            });
            return;
        }
        fireIdle(oldState);
        if (config.getAutostart()) {
            play();
        }
    }

    /**
     * Starts or resumes; after the end it starts again from 0. A file that is no URL is an error.
     */
    public void play() {
        if (file == null || state == PlayerState.PLAYING) {
            return;
        }
        final PlayerState oldState = state;
        final Uri uri = Uri.parse(file);
        if (uri.getScheme() == null || (uri.getHost() == null && !"file".equals(uri.getScheme()))) {
            state = PlayerState.IDLE;
            final ErrorEvent event = new ErrorEvent("Cannot load file: " + file,
                    new IllegalArgumentException("not a media URL: " + file));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (VideoPlayerEvents.OnErrorListenerV2 l : listeners(VideoPlayerEvents.OnErrorListenerV2.class)) {
                        l.onError(event);
                    }
                }
            });
            return;
        }
        if (state == PlayerState.COMPLETE) {
            position = 0;
        }
        duration = STREAM_DURATION_MS;
        state = PlayerState.PLAYING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnPlayListener l : listeners(VideoPlayerEvents.OnPlayListener.class)) {
                    l.onPlay(oldState);
                }
            }
        });
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TIME_INTERVAL_MS);
    }

    public void pause() {
        if (state != PlayerState.PLAYING) {
            return;
        }
        handler.removeCallbacks(tick);
        state = PlayerState.PAUSED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnPauseListener l : listeners(VideoPlayerEvents.OnPauseListener.class)) {
                    l.onPause(PlayerState.PLAYING);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacks(tick);
        final PlayerState oldState = state;
        state = PlayerState.IDLE;
        position = 0;
        fireIdle(oldState);
    }

    /**
     * Moves to the position (ms, within the duration), reports onSeek, onSeeked and the new time,
     * and plays on from there.
     */
    public void seek(long positionMs) {
        if (duration <= 0) {
            return;
        }
        final int from = (int) position;
        position = Math.max(0, Math.min(positionMs, duration));
        final int to = (int) position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnSeekListener l : listeners(VideoPlayerEvents.OnSeekListener.class)) {
                    l.onSeek(from, to);
                }
                for (VideoPlayerEvents.OnSeekedListener l : listeners(VideoPlayerEvents.OnSeekedListener.class)) {
                    l.onSeeked();
                }
                fireTime();
            }
        });
        if (state == PlayerState.COMPLETE) {
            state = PlayerState.PAUSED;
        }
        play();
    }

    /**
     * This body is empty in this stub, unlike the SDK, whose onResume is a lifecycle hook that
     * brings the player back when the host activity resumes.
     */
    public void onResume() {
    }

    public void onPause() {
        pause();
    }

    public void onDestroy() {
        handler.removeCallbacks(tick);
        listeners.clear();
        state = PlayerState.IDLE;
    }

    public PlayerState getState() {
        return state;
    }

    public long getPosition() {
        return position;
    }

    /**
     * 0 until the stream is loaded by the first play().
     */
    public long getDuration() {
        return duration;
    }

    /**
     * This stub only stores the flag and ignores rotate, while the SDK's player switches its
     * layout into or out of fullscreen and may rotate the screen.
     */
    public void setFullscreen(boolean fullscreen, boolean rotate) {
        this.fullscreen = fullscreen;
    }

    /**
     * The stand-in's streams carry no separate audio or caption tracks: both lists are empty.
     */
    public List<AudioTrack> getAudioTracks() {
        return audioTracks;
    }

    public int getCurrentAudioTrack() {
        return currentAudioTrack;
    }

    public void setCurrentAudioTrack(final int index) {
        currentAudioTrack = index;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnAudioTrackChangedListener l : listeners(VideoPlayerEvents.OnAudioTrackChangedListener.class)) {
                    l.onAudioTrackChanged(index);
                }
            }
        });
    }

    public List<Caption> getCaptionsList() {
        return captions;
    }

    public int getCurrentCaptions() {
        return currentCaptions;
    }

    public void setCurrentCaptions(final int index) {
        currentCaptions = index;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnCaptionsChangedListener l : listeners(VideoPlayerEvents.OnCaptionsChangedListener.class)) {
                    l.onCaptionsChanged(index, captions);
                }
            }
        });
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        add(VideoPlayerEvents.OnPlayListener.class, listener);
    }

    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
        add(VideoPlayerEvents.OnPauseListener.class, listener);
    }

    public void addOnIdleListener(VideoPlayerEvents.OnIdleListener listener) {
        add(VideoPlayerEvents.OnIdleListener.class, listener);
    }

    /**
     * Buffer listeners are kept but never called in this stub, since it never enters a buffering
     * state; the SDK calls them when playback has to wait for data.
     */
    public void addOnBufferListener(VideoPlayerEvents.OnBufferListener listener) {
        add(VideoPlayerEvents.OnBufferListener.class, listener);
    }

    /**
     * This stub never calls these listeners, while the SDK reports changes of the buffered amount
     * through them.
     */
    public void addOnBufferChangeListener(VideoPlayerEvents.OnBufferChangeListener listener) {
        add(VideoPlayerEvents.OnBufferChangeListener.class, listener);
    }

    public void addOnSeekListener(VideoPlayerEvents.OnSeekListener listener) {
        add(VideoPlayerEvents.OnSeekListener.class, listener);
    }

    public void addOnSeekedListener(VideoPlayerEvents.OnSeekedListener listener) {
        add(VideoPlayerEvents.OnSeekedListener.class, listener);
    }

    public void addOnTimeListener(VideoPlayerEvents.OnTimeListener listener) {
        add(VideoPlayerEvents.OnTimeListener.class, listener);
    }

    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        add(VideoPlayerEvents.OnCompleteListener.class, listener);
    }

    public void addOnErrorListener(VideoPlayerEvents.OnErrorListenerV2 listener) {
        add(VideoPlayerEvents.OnErrorListenerV2.class, listener);
    }

    public void addOnSetupErrorListener(VideoPlayerEvents.OnSetupErrorListener listener) {
        add(VideoPlayerEvents.OnSetupErrorListener.class, listener);
    }

    /**
     * This stub never calls these listeners because it loads no audio tracks; the SDK calls them
     * once the media's audio track list is known.
     */
    public void addOnAudioTracksListener(VideoPlayerEvents.OnAudioTracksListener listener) {
        add(VideoPlayerEvents.OnAudioTracksListener.class, listener);
    }

    public void addOnAudioTrackChangedListener(VideoPlayerEvents.OnAudioTrackChangedListener listener) {
        add(VideoPlayerEvents.OnAudioTrackChangedListener.class, listener);
    }

    /**
     * This stub never calls these listeners because its caption list stays empty; the SDK calls
     * them when the media's caption tracks are loaded.
     */
    public void addOnCaptionsListListener(VideoPlayerEvents.OnCaptionsListListener listener) {
        add(VideoPlayerEvents.OnCaptionsListListener.class, listener);
    }

    public void addOnCaptionsChangedListener(VideoPlayerEvents.OnCaptionsChangedListener listener) {
        add(VideoPlayerEvents.OnCaptionsChangedListener.class, listener);
    }

    private void add(Class<?> type, Object listener) {
        List<Object> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    /**
     * A copy, so a listener may add listeners while it is called.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> listeners(Class<T> type) {
        final List<Object> list = listeners.get(type);
        return list == null ? new ArrayList<T>() : new ArrayList<>((List<T>) list);
    }

    private void fireIdle(final PlayerState oldState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnIdleListener l : listeners(VideoPlayerEvents.OnIdleListener.class)) {
                    l.onIdle(oldState);
                }
            }
        });
    }

    private void fireTime() {
        for (VideoPlayerEvents.OnTimeListener l : listeners(VideoPlayerEvents.OnTimeListener.class)) {
            l.onTime(position, duration);
        }
    }
}
