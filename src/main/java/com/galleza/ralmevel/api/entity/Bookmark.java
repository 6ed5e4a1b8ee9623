package com.galleza.ralmevel.api.entity;

public class Bookmark extends Result {
    /**
     * Playback position in seconds.
     */
    public long bookmark;
}
