/*
 * Robolectric test of EventDAOImpl against an SQLite database set up by AppDatabaseSingleton.init.
 * It stores three events, two with offline id 7 and one with 9, and reads back the 7 batch in
 * insertion order. It then checks the first and last offline ids, deletes the 7 batch, and expects
 * only the 9 event to remain.
 */
package com.npaw.youbora.lib6.persistence.dao;

import com.npaw.youbora.lib6.persistence.AppDatabaseSingleton;
import com.npaw.youbora.lib6.persistence.entity.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Youbora offline event store: events kept in SQLite are found again by their offline id, the
 * oldest and newest offline ids are known, and a sent batch is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDAOImplTest {

    @Test
    public void storesReadsAndDeletesEventsByOfflineId() {
        AppDatabaseSingleton.init(RuntimeEnvironment.getApplication());
        EventDAOImpl dao = EventDAOImpl.getInstance();

        // insertNewEvent returns a positive value for each stored event.
        assertTrue(dao.insertNewEvent(new Event(0, "[{\"request\":\"start\"}]", 0, 7)) > 0);
        assertTrue(dao.insertNewEvent(new Event(0, "[{\"request\":\"stop\"}]", 0, 7)) > 0);
        assertTrue(dao.insertNewEvent(new Event(0, "[{\"request\":\"join\"}]", 0, 9)) > 0);

        List<Event> batch = dao.getByOfflineId(7);
        assertEquals(2, batch.size());
        assertEquals("[{\"request\":\"start\"}]", batch.get(0).getJsonEvents());
        assertEquals("[{\"request\":\"stop\"}]", batch.get(1).getJsonEvents());
        assertEquals(7, batch.get(1).getOfflineId());
        // getFirstId and getLastId report offline ids, 7 and 9 here, not row ids.
        assertEquals(7, dao.getFirstId());
        assertEquals(9, dao.getLastId());

        // deleteEvents returns the number of events removed for that offline id.
        assertEquals(2, dao.deleteEvents(7));
        assertTrue(dao.getByOfflineId(7).isEmpty());
        assertEquals(1, dao.getAll().size());
        // After the delete the first id moves to 9, the only offline id left.
        assertEquals(9, dao.getFirstId());
    }
}
