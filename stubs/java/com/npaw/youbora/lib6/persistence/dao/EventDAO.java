// Stand-in for com.npaw.youbora.lib6.persistence.dao.EventDAO of the NPAW Youbora analytics library
// (not served by any registry): the offline event store, implemented by the project file
// EventDAOImpl.
package com.npaw.youbora.lib6.persistence.dao;

import android.database.sqlite.SQLiteDatabase;

import com.npaw.youbora.lib6.persistence.entity.Event;

import java.util.List;

public interface EventDAO {
    long insertNewEvent(Event event);

    List<Event> getAll();

    int getLastId();

    List<Event> getByOfflineId(int offlineId);

    int getFirstId();

    int deleteEvents(int offlineId);

    SQLiteDatabase getReadableDatabase();

    SQLiteDatabase getWritableDatabase();
}
