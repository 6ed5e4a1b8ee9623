/*
 * A timer task that holds its target only weakly. When it fires, it runs action on the GL thread,
 * but only if the target has not been collected.
 */
package com.ralmevel.cloud.gui.actor.utils;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public abstract class ExtTimerTask<T> extends TimerTask {

    private final WeakReference<T> ref;

    public ExtTimerTask(T val) {
        this.ref = new WeakReference<T>(val);
    }

    @Override
    final public void run() {
        // The strong local keeps the target alive until the posted runnable has run.
        final T v = ref.get();
        if (v != null) {
            GdxUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    action(v);
                }
            });
        }
    }

    protected abstract void action(T v);
}
