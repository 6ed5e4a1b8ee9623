/*
 * Describes a reminder for a programme on a channel at a start time, with an optional embedded
 * Program. Equality by id, or by epg_channel_id and start, lets ReminderList remove entries by id
 * through a probe. Reminders and AddedReminder hold a list or one reminder inside a Result.
 */
package com.galleza.ralmevel.api.entity;

import java.util.ArrayList;

public class Reminder {

    public static final long INVALID_ID = -1;

    public long id = INVALID_ID;
    public long channel_id = -1;
    public long epg_channel_id = -1;
    public long start;
    public long duration;
    public String channel_title = "";
    public String title = "";
    public String description = "";

    public Program program;

    public boolean isValid() {
        return id != INVALID_ID;
    }

    public static class ReminderList extends ArrayList<Reminder> {
        public boolean removeById(long id) {
            Reminder notify = new Reminder();
            notify.id = id;

            return remove(notify);
        }
    }

    public static class Reminders extends Result {
        public ReminderList notifications;
    }

    public static class AddedReminder extends Result {
        public Reminder notification;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Reminder) {
            if (id == ((Reminder) object).id) {
                return true;
            }
            if (epg_channel_id == ((Reminder) object).epg_channel_id && start == ((Reminder) object).start) {
                return true;
            }
        }

        return super.equals(object);
    }

}
