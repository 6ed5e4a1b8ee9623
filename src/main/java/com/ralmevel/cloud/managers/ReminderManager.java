/*
 * Keeps a local list of reminders in step with the API and tells observers when it changes.
 * prepare requests the whole list, and handleResponse replaces reminderList with it.
 * requestAddReminder and requestRemoveReminder each send a single change, and their responses add
 * or remove the matching entry. update routes each notification to handleResponse or handleError
 * according to its successful flag. Lookups such as hasReminder and getReminderId build a probe
 * Reminder and depend on how Reminder equality compares it with stored entries.
 */
package com.ralmevel.cloud.managers;

import com.galleza.ralmevel.api.ApiFacade;
import com.galleza.ralmevel.api.ApiQuery;
import com.galleza.ralmevel.api.NotificationMessage;
import com.galleza.ralmevel.api.entity.Reminder;
import com.galleza.ralmevel.api.entity.Result;
import com.galleza.ralmevel.api.entity.Schedule;
import com.galleza.ralmevel.api.impl.errors.NotificationAlreadySetError;
import com.galleza.ralmevel.api.query.Query;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;

public class ReminderManager extends BaseManager {
    private final static String LOG_TAG = ReminderManager.class.getSimpleName();

    /**
     * Receives user-facing error text; only handleError calls it.
     */
    public interface OnReminderManagerListener {
        public void error(String message);
    }

    // хэш запроса удаления -> id напоминания
    private static HashMap<Integer, Long> requestMap = new HashMap<Integer, Long>();

    /**
     * No-op listener used whenever none is set, so mListener is never null.
     */
    private OnReminderManagerListener dummy = new OnReminderManagerListener() {
        @Override
        public void error(String message) {
        }
    };

    private Reminder.ReminderList reminderList = new Reminder.ReminderList();
    private OnReminderManagerListener mListener = dummy;

    public ReminderManager(ApiFacade apiAccessor) {
        super(apiAccessor);
    }

    public void setListener(OnReminderManagerListener listener) {
        if (listener == null) {
            mListener = dummy;
        } else {
            mListener = listener;
        }
    }

    /**
     * Builds a probe holding only channel and start, so the answer depends on Reminder equality
     * matching on those fields.
     */
    public boolean hasReminder(long channel_id, long start) {
        Reminder reminder = new Reminder();
        reminder.epg_channel_id = channel_id;
        reminder.start = start;
        return hasReminder(reminder);
    }

    public boolean hasReminder(Schedule schedule) {
        return hasReminder(schedule.getChannelID(), schedule.start);
    }

    public boolean hasReminder(Reminder reminder) {
        return reminderList.contains(reminder);
    }

    public void addReminder(Reminder reminder) {
        // Duplicates under Reminder equality are skipped, and observers are notified only when the
        // list actually grew.
        if (!reminderList.contains(reminder)) {
            reminderList.add(reminder);
            fireNotify();
        }
    }

    public void requestAddReminder(Schedule schedule) {
        Query.QueryBuilder query = ApiQuery.addReminder(schedule.getID());
        mApi.lighthouseRequest(query, Reminder.AddedReminder.class);
    }

    public void requestRemoveReminder(Schedule schedule) {
        // getReminderId returns -1 when no reminder matches, which the overload below treats as
        // nothing to remove.
        long reminder_id = getReminderId(schedule);
        requestRemoveReminder(reminder_id);
    }

    public void requestRemoveReminder(long reminder_id) {
        if (reminder_id != -1) {
            Query.QueryBuilder query = ApiQuery.removeReminder(reminder_id);
            // The hash of the built query is the key that handleResponse uses to recover which
            // reminder id a removal response belongs to.
            requestMap.put(query.build().hashCode(), reminder_id);
            mApi.lighthouseRequest(query, Result.class);
        }
    }

    public void removeReminder(Schedule schedule) {
        Reminder reminder = new Reminder();
        reminder.epg_channel_id = schedule.getChannelID();
        reminder.start = schedule.start;
        removeReminder(reminder);
    }

    /**
     * The probe carries only the id, so an entry is removed only if Reminder equality matches on
     * id.
     */
    private void removeReminder(long id) {
        Reminder reminder = new Reminder();
        reminder.id = id;
        removeReminder(reminder);
    }

    public void removeReminder(Reminder reminder) {
        if (reminderList.contains(reminder)) {
            reminderList.remove(reminder);
            fireNotify();
        }
    }

    public Reminder GetRightNowRiminder() {
        // Five minutes in seconds; a reminder counts from 300 seconds before its start until its
        // end.
        final long timeInterval = 5 * 60;
        long currentTime = System.currentTimeMillis() / 1000L;

        Reminder result = null;

        Iterator<Reminder> iterator = reminderList.iterator();
        while (iterator.hasNext()) {
            Reminder next = iterator.next();
            // Both bounds are strict: for start = 10000 and duration = 1800, times 9701 through
            // 11799 match. The first match in list order is returned, otherwise null.
            if (next.start - timeInterval < currentTime && currentTime < next.start + next.duration) {
                result = next;
                break;
            }
        }
        return result;
    }

    public long getReminderId(Schedule schedule) {
        Reminder reminder = new Reminder();
        reminder.epg_channel_id = schedule.getChannelID();
        reminder.start = schedule.start;

        // indexOf compares the channel-and-start probe by Reminder equality; the stored entry is
        // then fetched to read its real id.
        int index = reminderList.indexOf(reminder);
        if (index != -1) {
            reminder = reminderList.get(index);
            return reminder.id;
        }
        return -1;
    }

    @Override
    public void prepare(boolean silent, boolean allowRetry) {
        Query.QueryBuilder query = ApiQuery.reminders().silent(silent).allowRetry(allowRetry);
        mApi.lighthouseRequest(query, Reminder.Reminders.class);
    }

    @Override
    public void update(Observable observable, Object data) {
        NotificationMessage msg = (NotificationMessage) data;
        if (msg.successful) {
            handleResponse(msg);
        } else {
            handleError(msg);
        }
    }

    @Override
    protected void handleResponse(NotificationMessage msg) {
        switch (msg.query.id) {
        case 8199: {
            // The full server list replaces the local one, then observers are notified once.
            Reminder.ReminderList schedules = ((Reminder.Reminders) msg.response).notifications;
            reminderList.clear();
            reminderList.addAll(schedules);
            fireNotify();
            break;
        }
        case 131185: {
            final Reminder.AddedReminder reminder = (Reminder.AddedReminder) msg.response;
            // Only a result of 1 adds the reminder carried in the notification field.
            if (reminder.result == 1) {
                addReminder(reminder.notification);
            }
            break;
        }
        case 131186: {
            // Removing the key both finds the reminder id and drops the mapping; a response whose
            // hash is unknown changes nothing.
            Long id = requestMap.remove(msg.query.hashCode());
            if (id != null)
                removeReminder(id.longValue());
            break;
        }
        }
    }

    public Reminder.ReminderList getReminderList() {
        // Returns the live list, so changes made by a caller affect this manager without notifying
        // observers.
        return reminderList;
    }

    @Override
    protected void handleError(NotificationMessage msg) {
        Exception error = msg.error;
        // Only the already-set error is reported; every other failure is ignored.
        if (error instanceof NotificationAlreadySetError) {
            mListener.error(tr("reminder_already_exists"));
        }
    }

}
