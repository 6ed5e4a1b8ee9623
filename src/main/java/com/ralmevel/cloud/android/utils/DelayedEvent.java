/*
 * Debounces calls: every ping moves the deadline to timeDelay after that ping, and the listener
 * fires once, on the main looper, only after a full timeDelay passes with no later ping.
 */
package com.ralmevel.cloud.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

public class DelayedEvent {

    public interface Listener {
        void onEvent(DelayedEvent delayedEvent);
    }

    private final Context context;
    private final Handler handler;
    /**
     * Tags each posted runnable, so that removing callbacks drops only this object's pending
     * events and leaves other work on the shared main handler alone.
     */
    private final Object token = new Object();

    private long nextEventTime;
    private long timeDelay;

    private Listener listener;

    public DelayedEvent(Context context, long timeDelay) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
        this.timeDelay = timeDelay;
    }

    public void ping() {
        nextEventTime = SystemClock.uptimeMillis() + timeDelay;
        // Drops the runnable posted by the previous ping, so several quick pings leave only one
        // pending. With a delay of 500 ms, pings at 0 and 300 ms fire once, at 800 ms.
        handler.removeCallbacksAndMessages(token);

        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The runnable only fires if the deadline it was scheduled for is still
                    // current.
                    if (SystemClock.uptimeMillis() >= nextEventTime)
                        listener.onEvent(DelayedEvent.this);
                }
            }
        }, token, nextEventTime);
    }

    /**
     * Drops the pending event without notifying the listener; a later ping starts a new delay.
     */
    public void cancel() {
        handler.removeCallbacksAndMessages(token);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }
}
