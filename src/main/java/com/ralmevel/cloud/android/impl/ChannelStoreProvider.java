/*
 * Caches one channel list fetched through the shared ApiFacade and hands it to callers through
 * Completion callbacks. The constructor registers the instance as an observer. fetch answers at
 * once from the cache, or it queues the callback and sends a query tagged with this instance.
 * update later matches the reply by that tag and flushes the queue with the list or the error.
 * dispose unregisters the observer.
 */
package com.ralmevel.cloud.android.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Channel;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ChannelStoreProvider implements Observer, Disposable {

    /**
     * onSuccess carries both outcomes: a list with a null exception, or a null list with the
     * request's error.
     */
    public interface Completion {
        void onSuccess(Channel.ChannelsList channels, Exception e);
    }

    private ApiFacade api;

    @Nullable
    private Channel.ChannelsList channelsList;

    /**
     * Callbacks waiting for a reply. Being a HashSet, the same callback queued twice is answered
     * once, and the whole set is cleared after each flush.
     */
    private final Set<Completion> completionSet = new HashSet<Completion>();


    public ChannelStoreProvider() {
        api = ApiFacade.api();
        api.register(this);
    }

    public void fetch(@NonNull Completion completion) {
        if (channelsList != null) {
            completion.onSuccess(channelsList, null);
        } else {
            completionSet.add(completion);
            api.lighthouseRequest2(ApiQuery.getChannels().tag(this));
        }
    }

    public void reset() {
        channelsList = null;
    }

    public void setup(Channel.ChannelsList channelsList) {
        // An empty list is stored as null, so the next fetch queries again instead of returning
        // it.
        if (channelsList == null || channelsList.isEmpty()) {
            this.channelsList = null;
        } else {
            this.channelsList = channelsList;
        }
    }

    @Override
    public void dispose() {
        api.unregister(this);
    }

    private void handleMessage(NotificationMessage msg) {
        // Only the channel list query fills the cache and flushes; a successful reply with any
        // other id leaves pending callbacks queued.
        switch (msg.query.id) {
            // channel list query
            case 4109:
                channelsList = ((Channel.Channels) msg.response).collection;

                for (final Completion completion : completionSet) {
                    completion.onSuccess(channelsList, null);
                }
                completionSet.clear();

                break;
        }
    }
    private void handleError(NotificationMessage msg) {
        for (final Completion completion : completionSet) {
            completion.onSuccess(null, msg.error);
        }
        completionSet.clear();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (ApiFacade.isSender(o)) {
            NotificationMessage msg = (NotificationMessage) arg;
            // The tag is compared by identity, so replies to queries sent by other instances are
            // ignored.
            if (msg.query.tag == this && msg.successful) {
                handleMessage(msg);
            } else if (msg.query.tag == this) {
                handleError(msg);
            }
        }
    }
}
