/*
 * Thin wrapper over an AudioAdapter that sets or shifts the volume by steps. Only volumeDiff
 * notifies a UI listener with the current and maximum step.
 */
package com.ralmevel.cloud.android.jwplayer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralmevel.cloud.android.utils.AudioAdapter;

public class VolumeManager {
    public interface UIListener {
        void changeVolume(@NonNull VolumeManager sender, int currentStep, int maxSteps);
    }

    @NonNull
    private final AudioAdapter manager;

    @Nullable
    private UIListener listener;

    public VolumeManager(@NonNull AudioAdapter manager) {
        this.manager = manager;
    }

    /**
     * The listener is given the volume read back from the adapter after setting, and the adapter's
     * boolean result is ignored.
     */
    public void volumeDiff(int diff) {
        int newVolume = manager.getCurrentVolume() + diff;
        manager.setCurrentVolume(newVolume);

        if (listener != null) {
            listener.changeVolume(VolumeManager.this, getCurrentVolume(), getMaxVolume());
        }
    }

    public int getCurrentVolume() {
        return manager.getCurrentVolume();
    }

    public int getMaxVolume() {
        return manager.getMaxVolume();
    }

    public boolean setVolume(int newVolume) {
        return manager.setCurrentVolume(newVolume);
    }

    /**
     * Same arithmetic as volumeDiff, but returns the adapter's result and notifies no listener.
     */
    public boolean diffVolume(int diffVolume) {
        int newVolume = getCurrentVolume() + diffVolume;
        return manager.setCurrentVolume(newVolume);
    }

    @NonNull
    public AudioAdapter getManager() {
        return manager;
    }

    public void setListener(@Nullable UIListener listener) {
        this.listener = listener;
    }

    @Nullable
    public UIListener getListener() {
        return listener;
    }
}
