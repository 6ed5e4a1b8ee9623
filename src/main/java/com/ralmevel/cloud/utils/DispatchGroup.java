package com.ralmevel.cloud.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts entered tasks; the listener is called once, when the last one leaves.
 */
public class DispatchGroup {

    public interface Listener {
        void onCompleted(DispatchGroup group);
    }

    private final AtomicInteger pending = new AtomicInteger();
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void enter() {
        pending.incrementAndGet();
    }

    public void leave() {
        if (pending.decrementAndGet() == 0 && listener != null) {
            listener.onCompleted(this);
        }
    }
}
