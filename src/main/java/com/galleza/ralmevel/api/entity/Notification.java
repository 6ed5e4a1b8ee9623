/*
 * Describes a user notification with a title, text, a date in seconds and a read flag, and formats
 * the date on demand. Equality depends only on id. NotificationList relies on this to find entries
 * when it applies a set of read ids and when it reports them back, so getNotificationsStatus and
 * setNotificationsStatus round-trip the read state. Notifications and NotificationEvent hold a
 * list or a single notification with a result code or event name.
 */
package com.galleza.ralmevel.api.entity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class Notification {

    private static final String LOG_TAG = Notification.class.getSimpleName();

    public static String EVENT_NAME = "er.notification.new";
    public static final String ACTION_SHOW_POPUP = "com.example.player.api.entity.action.show_popup";
    public static final String FIELD_TITLE = "field_title";
    public static final String FIELD_TEXT = "field_text";

    private static String TYPE_POPUP = "popup";


    // serializable fields
    public String title = "";
    public String text = "";

    public long date = 0;
    public int id;
    public String type; //null, "popup"
    public long expires;
    private String dateText = "";


    public boolean isRead = false;

    /**
     * Formats date*1000 milliseconds as day and full month name, using the default locale and time
     * zone, and caches the text in dateText; a later change to date is not reflected once the
     * cache is filled.
     */
    public String getDate() {
        if (StringUtils.isEmpty(dateText)) {
            //TODO: localize date
            Date df = new Date(date * 1000);
            dateText = new SimpleDateFormat("dd MMMM").format(df);
        }
        return dateText;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Notification && id == ((Notification) o).id;
    }

    @Override
    public String toString() {
        return "title: " + title + " | desc: " + text + " | id: " + id + " | date: " + date;
    }

    public boolean isPopup() {
        // A null or empty type is not a popup; any other type must equal "popup" exactly.
        return StringUtils.isEmpty(type) ? false : type.equals(TYPE_POPUP);
    }

    public static class NotificationList extends ArrayList<Notification> {

        public int getUnreadCount() {
            int unreadCount = 0;
            for (Notification notification : this) {
                if (!notification.isRead) {
                    unreadCount++;
                }
            }

            return unreadCount;
        }

        /**
         * Reuses one probe and sets its id for each entry; because equals compares only ids,
         * indexOf finds the first notification with that id and marks it read. Ids that are not
         * present are ignored, and elements must be non-null because intValue is called on them.
         */
        public void setNotificationsStatus(ArrayList<Integer> aReadId) {
            if (aReadId != null) {

                Notification myNotification = new Notification();

                for (Integer currID : aReadId) {
                    myNotification.id = currID.intValue();
                    int index = indexOf(myNotification);
                    if (index != -1)
                        get(index).isRead = true;
                }

            }
        }

        /**
         * Returns the ids of read notifications in list order, in the form setNotificationsStatus
         * accepts.
         */
        public ArrayList<Integer> getNotificationsStatus() {

            ArrayList<Integer> readIds = new ArrayList<Integer>();

            for (Notification tempNotification : this) {
                if (tempNotification.isRead) {
                    readIds.add(new Integer(tempNotification.id));
                }
            }

            return readIds;
        }
    }

    public static class Notifications {
        public int result;
        public NotificationList notifications;
    }

    public static class NotificationEvent {
        public String name;
        public Notification payload;
    }

}
