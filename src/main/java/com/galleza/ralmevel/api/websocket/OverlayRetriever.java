/*
 * Routes overlay items pushed by a web socket to listeners registered per asset ID. setWebSocket
 * subscribes this object as an observer of the socket, and update is then called for each
 * notification. update keeps only notifications from that socket that carry a response, then hands
 * the payload to every registration whose asset ID equals the item's vlive_id. Registrations are
 * kept as (listener, assetId) pairs in a set, so one listener can follow several assets and a
 * repeated pair is stored once.
 */
package com.galleza.ralmevel.api.websocket;

import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.OverlayItem;
import com.badlogic.gdx.Gdx;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Class handles OverlayItem messages received from WebSockets for given asset ID and passes them to listeners.
 */
public class OverlayRetriever implements Observer {

    private static final String TAG = OverlayRetriever.class.getSimpleName();

    /**
     * Value pair whose equals and hashCode cover both fields, so a new instance built from the
     * same listener and ID finds the stored one in the HashSet; listeners are compared with their
     * own equals here.
     */
    private class ListenerData {
        final Listener listener;
        final long assetId;

        public ListenerData(Listener listener, long assetId) {
            this.listener = listener;
            this.assetId = assetId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ListenerData that = (ListenerData) o;

            return new EqualsBuilder()
                    .append(assetId, that.assetId)
                    .append(listener, that.listener)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            // HashCodeBuilder requires an odd non-zero seed and multiplier, which 17 and 37
            // satisfy.
            return new HashCodeBuilder(17, 37)
                    .append(listener)
                    .append(assetId)
                    .toHashCode();
        }
    }

    private Set<ListenerData> listenerData = new HashSet<>();
    private IWebSocket webSocket;

    /**
     * Adding a pair that is already present leaves the set unchanged.
     */
    public void register(long assetId, Listener listener) {
        ListenerData d = new ListenerData(listener, assetId);
        listenerData.add(d);
    }

    /**
     * Removes only the exact (listener, assetId) pair; an absent pair is a no-op.
     */
    public void unregister(long assetId, Listener listener) {
        ListenerData d = new ListenerData(listener, assetId);
        listenerData.remove(d);
    }

    /**
     * Matches by reference, unlike the pair lookup above, and drops the listener for all assets.
     * Matches are collected first because removing from a HashSet while iterating it throws
     * ConcurrentModificationException.
     */
    public void unregister(Listener listener) {
        Set<ListenerData> itemsToDelete = new HashSet<>();
        for (ListenerData d : listenerData) {
            if (d.listener == listener)
                itemsToDelete.add(d);
        }

        listenerData.removeAll(itemsToDelete);
    }

    /**
     * update accepts only notifications whose source is the socket stored here, compared by
     * identity.
     */
    public void setWebSocket(IWebSocket webSocket) {
        this.webSocket = webSocket;
        this.webSocket.register(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable == webSocket && o instanceof NotificationMessage) {
            // The generic type is not checked at runtime, so a message of another type fails with
            // ClassCastException when its response is read, which the catch below logs.
            NotificationMessage<OverlayItem.WebSocketMessage> msg = (NotificationMessage<OverlayItem.WebSocketMessage>) o;
            try {
                if (msg.response != null) { // response should significate that message is coming from server
                    OverlayItem ovItem = msg.response.payload;
                    if (ovItem != null) {
                        // Listeners run in no defined order over a copy of the registrations, so a
                        // callback may change them. If one throws, the loop ends, the exception is
                        // logged and the remaining listeners miss this message.
                        for (ListenerData d : new HashSet<>(listenerData)) {
                            // Items whose vlive_id has no registration are dropped without a log
                            // entry.
                            if (d.assetId == ovItem.vlive_id) {
                                d.listener.onMessageReceived(ovItem);
                            }
                        }
                    } else {
                        Gdx.app.error(TAG, "payload is empty");
                    }
                } else {
                    Gdx.app.error(TAG, "error=" + msg.error);
                }
            } catch (Exception e) {
                Gdx.app.error(TAG, "error=" + e);
            }
        }
    }

    public interface Listener {
        void onMessageReceived(OverlayItem payload);
    }
}
