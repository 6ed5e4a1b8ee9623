/*
 * Links a media toolbar to a volume manager in both directions. Toolbar requests to set, step or
 * read the volume are passed straight to the manager, and volume changes reported by the manager
 * make the toolbar refresh. Both objects must use this instance as their listener for both
 * directions to work.
 */
package com.ralmevel.cloud.android.utils;

import android.support.annotation.NonNull;

import com.ralmevel.cloud.android.jwplayer.MediaToolBar;
import com.ralmevel.cloud.android.jwplayer.VolumeManager;

public class MediaToolBarVolumeManagerLinker implements MediaToolBar.VolumeListener, VolumeManager.UIListener {

    private final VolumeManager volumeManager;
    private final MediaToolBar mediaToolBar;

    public MediaToolBarVolumeManagerLinker(VolumeManager volumeManager, MediaToolBar mediaToolBar)
    {
        this.volumeManager = volumeManager;
        this.mediaToolBar = mediaToolBar;
    }

    @Override
    public boolean changeVolume(@NonNull MediaToolBar toolBar, int newVolume) {
        return volumeManager.setVolume(newVolume);
    }

    @Override
    public boolean changeDiff(@NonNull MediaToolBar toolBar, int diffPercent) {
        // The step is passed on unchanged, as a percentage, and the manager's return value is
        // handed back to the toolbar.
        return volumeManager.diffVolume(diffPercent);
    }

    @Override
    public int getCurrentVolume(@NonNull MediaToolBar toolBar) {
        return volumeManager.getCurrentVolume();
    }

    @Override
    public int getMaxVolume(@NonNull MediaToolBar toolBar) {
        return volumeManager.getMaxVolume();
    }

    @Override
    public void changeVolume(@NonNull VolumeManager manager, int newVolume, int maxVolume) {
        // The new and maximum values are not passed on; the toolbar is only asked to update.
        mediaToolBar.updateVolume();
    }
}
