package com.ralmevel.cloud.utils;

import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.query.Query;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps one completion per sent Query instance and calls it once, when the reply for that query comes.
 */
public class CompletionBlockStorage {

    public interface Completion {
        void onMessage(NotificationMessage msg);
    }

    private final Map<Query, Completion> completions = new IdentityHashMap<Query, Completion>();

    public synchronized void add(Query query, Completion completion) {
        completions.put(query, completion);
    }

    /**
     * Removes and calls the completion of msg.query. Returns false when none waits for it.
     */
    public boolean tryToComplete(NotificationMessage msg) {
        Completion completion;
        synchronized (this) {
            completion = msg.query != null ? completions.remove(msg.query) : null;
        }
        if (completion == null) {
            return false;
        }
        completion.onMessage(msg);
        return true;
    }
}
