/*
 * Passes native keyboard shown/hidden events on to registered listeners. The public listener field
 * is the object to attach to the native keyboard, and register/unregister manage the set. Delivery
 * iterates a copy taken under the lock, so a listener can unregister during a call without
 * breaking the loop.
 */
package com.ralmevel.cloud.utils;

import com.ralmevel.cloud.gui.keyboard.INativeKeyboard;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Hands the native keyboard's shown/hidden events on to every registered listener.
 */
public class KeyboardObserver {

    public interface Listener extends INativeKeyboard.Listener {
    }

    /**
     * LinkedHashSet keeps registration order and ignores a second register of the same listener.
     */
    private final Set<Listener> listeners = new LinkedHashSet<Listener>();

    public final INativeKeyboard.Listener listener = new INativeKeyboard.Listener() {
        @Override
        public void keyboardShown() {
            for (Listener l : snapshot()) {
                l.keyboardShown();
            }
        }

        @Override
        public void keyboardHidden() {
            for (Listener l : snapshot()) {
                l.keyboardHidden();
            }
        }
    };

    private synchronized ArrayList<Listener> snapshot() {
        return new ArrayList<Listener>(listeners);
    }

    public synchronized void register(Listener l) {
        listeners.add(l);
    }

    public synchronized void unregister(Listener l) {
        listeners.remove(l);
    }
}
