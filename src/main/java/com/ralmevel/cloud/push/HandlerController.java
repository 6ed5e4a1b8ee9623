/*
 * Entry point for push messages. It builds a fixed handler chain once in the constructor and
 * forwards raw JSON strings or already-parsed maps to a PushController. Any exception is logged
 * rather than rethrown, so a bad message does not reach the caller.
 */
package com.ralmevel.cloud.push;

import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;

import java.util.Map;

public class HandlerController {

    private static final String TAG = HandlerController.class.getSimpleName();

    private PushController pushController;

    public HandlerController() {
        initHandlers();
    }

    public void handle(String message) {
        try {
            pushController.onMessage(message);
        } catch (Exception e) {
            GdxUtils.error(TAG, "uncatched exception: " + e, e);
        }
    }
    
    public void handle(Map<String, Object> values) {
        try {
            pushController.onMessage(values);
        } catch (Exception e) {
            GdxUtils.error(TAG, "uncatched exception: " + e, e);
        }
    }

    /**
     * Favourites are tried first, then notifications. The null successor ends the chain, so a
     * message neither handler accepts is dropped.
     */
    private void initHandlers() {
        NotificationHandler notificationHandler = new NotificationHandler(null, RalmevelApp.notifications());
        FavoritesHandler favoritesHandler = new FavoritesHandler(notificationHandler, RalmevelApp.favorites());
        pushController = new PushController(favoritesHandler);
    }

}
