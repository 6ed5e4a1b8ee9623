package com.ralmevel.cloud.android.impl;

import android.os.Handler;

import com.ralmevel.cloud.managers.utils.IQueue;

/**
 * Runnables are posted to the handler, so they run on its looper.
 */
public class AndroidHandlerQueue implements IQueue {

    private final Handler handler;

    public AndroidHandlerQueue(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void enqueue(Runnable runnable) {
        handler.post(runnable);
    }
}
