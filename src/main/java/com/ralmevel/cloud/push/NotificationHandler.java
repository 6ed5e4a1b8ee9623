/*
 * Push handler for notification events. It maps the message onto Notification.NotificationEvent,
 * and when the event name equals Notification.EVENT_NAME it stores the payload through
 * NotificationManager and shows a popup with its title and text.
 */
package com.ralmevel.cloud.push;

import com.galleza.ralmevel.api.entity.Notification;
import com.ralmevel.cloud.RalmevelApp;
import com.ralmevel.cloud.gui.actor.utils.GdxUtils;
import com.ralmevel.cloud.managers.NotificationManager;
import com.ralmevel.cloud.push.parser.MapParser;

import java.util.Map;

public class NotificationHandler extends PushHandler {

    private static final String TAG = NotificationHandler.class.getSimpleName();

    private NotificationManager mManager;

    public NotificationHandler(PushHandler successor, NotificationManager manager) {
        super(successor);
        this.mManager = manager;
    }

    @Override
    protected boolean parseMessage(Map<String, Object> object) {
        try {
            Notification.NotificationEvent response = MapParser.createObject(object, Notification.NotificationEvent.class);
            // This is exact equality, unlike the substring test in FavoritesHandler. A missing
            // name or payload throws NullPointerException, which the catch below turns into a
            // false return.
            if (response.name.equals(Notification.EVENT_NAME)) {
                mManager.addNotification(response.payload);

                Notification n = response.payload;
                RalmevelApp.getInstance().showPopup(n.title, n.text, 1);
            
                // This handler is last in the chain, so returning false here means the message is
                // handled by nobody.
                return true;
            }

        } catch (Exception e) {
            GdxUtils.error(TAG, "parseMessage", e);
        }
        return false;
    }
}
