// Stand-in for com.npaw.youbora.lib6.persistence.AppDatabaseSingleton of the NPAW Youbora analytics
// library (not served by any registry): the SQLite database of offline events, with the "Event"
// table the project file EventDAOImpl uses. getInstance() is null until init(Context) has run.
package com.npaw.youbora.lib6.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseSingleton extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "youbora_offline.db";
    private static final int DATABASE_VERSION = 1;

    private static AppDatabaseSingleton instance;

    private AppDatabaseSingleton(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AppDatabaseSingleton(context.getApplicationContext());
        }
    }

    public static AppDatabaseSingleton getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Event ("
                + "uid INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "json_events TEXT, "
                + "date_update INTEGER, "
                + "offline_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
