/*
 * A single shared IQueue whose enqueue hands each runnable to GdxUtils.postRunnable; the private
 * constructor leaves instance as the only one.
 */
package com.ralmevel.cloud.managers.utils;

import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

public class GdxQueue implements IQueue {

    public static GdxQueue instance = new GdxQueue();

    private GdxQueue() {}

    @Override
    public void enqueue(Runnable runnable) {
        GdxUtils.postRunnable(runnable);
    }

}
