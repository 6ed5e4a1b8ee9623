/*
 * Reads and sets an audio volume level on a scale up to getMaxVolume.
 */
package com.ralmevel.cloud.android.utils;

public interface AudioAdapter {

    int getMaxVolume();

    int getCurrentVolume();

    boolean setCurrentVolume(int newVolume);
}
