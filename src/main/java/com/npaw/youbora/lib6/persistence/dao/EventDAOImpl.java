/*
 * Stores Event rows in the SQLite table "Event" and reads them back, grouped by offline_id. Each
 * public method first asks getReadableDatabase or getWritableDatabase for a handle, taken from
 * AppDatabaseSingleton on every call, and returns an empty list or 0 when none is available. Row
 * reads go through generateEvent using the column set from getAllColumns, while getFirstId and
 * getLastId report the smallest and largest offline_id present.
 */
package com.npaw.youbora.lib6.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.persistence.AppDatabaseSingleton;
import com.npaw.youbora.lib6.persistence.entity.Event;

import java.util.ArrayList;
import java.util.List;

public class EventDAOImpl implements EventDAO{

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static EventDAOImpl instance;

    public static EventDAOImpl getInstance() {
        if (instance == null) {
            instance = new EventDAOImpl();
        }
        return instance;
    }

    @Override
    public long insertNewEvent(Event event) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            // Returns 0 when there is no database; otherwise the result of db.insert, which is the
            // new row id or -1 if the insert fails.
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("json_events", event.getJsonEvents());
        // date_update is stamped with the insert time rather than taken from the Event.
        values.put("date_update", System.currentTimeMillis());
        values.put("offline_id", event.getOfflineId());
        return db.insert("Event", null, values);
    }

    @Override
    public List<Event> getAll() {
        List<Event> eventList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return eventList;
        }
        String[] projection = getAllColumns();
        Cursor cursor = db.query(
                "Event",
                projection,
                null,
                null,
                null,
                null,
                null
        );
        // Every row in the table becomes one Event, in the order the query returns them.
        while (cursor.moveToNext()) {
            eventList.add(generateEvent(cursor));
        }
        cursor.close();
        return eventList;
    }


    @Override
    public int getLastId() {
        int lastId = 0;
        SQLiteDatabase db = getReadableDatabase();

        if (db == null) {
            return 0;
        }

        String[] projection = {
                "offline_id"
        };
        // Sorting by offline_id descending with a limit of "1" yields only the largest id, so
        // offline_ids 3, 7 and 5 give 7; an empty table leaves lastId at 0.
        Cursor cursor = db.query(
                "Event",
                projection,
                null,
                null,
                null,
                null,
                "offline_id DESC",
                "1"
        );
        if (cursor.moveToNext()) {
            lastId = cursor.getInt(cursor.getColumnIndex("offline_id"));
            cursor.close();
        }
        return lastId;
    }

    @Override
    public List<Event> getByOfflineId(int offlineId) {
        List<Event> eventList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        if (db == null) {
            return eventList;
        }
        String[] projection = getAllColumns();
        // The id is bound as a query argument, so only rows whose offline_id equals it are
        // returned.
        String select = "offline_id = ?";
        String[] selectArgs = {String.valueOf(offlineId)};
        Cursor cursor = db.query(
                "Event",
                projection,
                select,
                selectArgs,
                null,
                null,
                null
        );
        while (cursor.moveToNext()) {
            eventList.add(generateEvent(cursor));
        }
        cursor.close();
        return eventList;
    }

    @Override
    public int getFirstId() {
        int firstId = 0;
        SQLiteDatabase db = getReadableDatabase();

        if (db == null) {
            return 0;
        }

        String[] projection = {
                "offline_id",
        };
        // Same query as getLastId but ascending, so ids 3, 7 and 5 give 3; an empty table gives 0.
        Cursor cursor = db.query(
                "Event",
                projection,
                null,
                null,
                null,
                null,
                "offline_id ASC",
                "1"
        );
        if (cursor.moveToNext()) {
            firstId = cursor.getInt(cursor.getColumnIndex("offline_id"));
            cursor.close();
        }
        return firstId;
    }

    @Override
    public int deleteEvents(int offlineId) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null){
            return 0;
        }
        // With no wildcard in the argument, LIKE matches only rows whose offline_id equals the
        // given number, for example 5 against 5. The result is the count of deleted rows.
        String select = "offline_id LIKE ?";
        String[] selectArgs = {String.valueOf(offlineId)};
        return db.delete("Event", select, selectArgs);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // A null singleton yields null, which every caller above checks before querying.
        return AppDatabaseSingleton.getInstance() == null
                ? null
                : AppDatabaseSingleton.getInstance().getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return AppDatabaseSingleton.getInstance() == null
                ? null
                : AppDatabaseSingleton.getInstance().getWritableDatabase();
    }

    /**
     * generateEvent looks columns up by name, so the order here does not affect parsing.
     */
    private String[] getAllColumns() {
        return new String[]{
                "uid",
                "json_events",
                "date_update",
                "offline_id"
        };
    }

    private Event generateEvent(Cursor cursor){
        int uid = 0;
        String eventString = "";
        long dateUpdate = 0;
        int offlineId = 0;
        // If any read fails, the error is logged and the fields not yet read keep their defaults:
        // 0, an empty string and 0L. An Event is still returned either way.
        try {
            uid = cursor.getInt(cursor.getColumnIndexOrThrow("uid"));
            eventString = cursor.getString(cursor.getColumnIndex("json_events"));
            dateUpdate = cursor.getLong(cursor.getColumnIndex("date_update"));
            offlineId = cursor.getInt(cursor.getColumnIndex("offline_id"));
        } catch (Exception e) {
            YouboraLog.error(e);
        }

        return new Event(uid, eventString, dateUpdate, offlineId);
    }
}
