/*
 * Controls the volume of one system audio stream through AudioManager. Requested levels are
 * clamped to the stream's range before they are applied, and the system volume panel is shown on
 * every change.
 */
package com.ralmevel.cloud.android.utils;

import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.util.Log;

public class SystemAudioAdapter implements AudioAdapter {

    private static final String TAG = SystemAudioAdapter.class.getSimpleName();

    @NonNull
    private final AudioManager audioManager;

    /**
     * An AudioManager stream constant chosen by the caller. Every read and write applies to this
     * one stream.
     */
    private final int streamType;


    public SystemAudioAdapter(@NonNull AudioManager audioManager, int streamType) {
        this.audioManager = audioManager;
        this.streamType = streamType;
    }

    @Override
    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(streamType);
    }

    @Override
    public int getCurrentVolume() {
        return audioManager.getStreamVolume(streamType);
    }

    @Override
    public boolean setCurrentVolume(int newVolume) {
        // Clamp to [0, max]
        newVolume = (newVolume < 0 ? 0 : newVolume);
        // The maximum is read again on every call. For example, with a maximum of 15, a request
        // for 20 sets 15 and a request for -3 sets 0.
        int maxVolume = getMaxVolume();
        newVolume = (newVolume > maxVolume ? maxVolume : newVolume);

        // Any exception from the system call is logged and reported as false instead of being
        // thrown. A clamped value is still reported as success.
        try {
            audioManager.setStreamVolume(streamType, newVolume, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        catch (Exception ex) {
            Log.e(TAG, "setVolume: ", ex);

            return false;
        }
    }
}
