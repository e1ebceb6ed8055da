/*
 * Defines notifications.db at version 1 with two tables: quiet_app_white holds package names and
 * notifications holds stored records. NotificationDao creates a fresh instance per call.
 */
package com.notification.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "notifications.db";
    private static final int DB_VERSION = 1;

    public NotificationDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists quiet_app_white (_id INTEGER primary key autoincrement, package_name TEXT)");
        db.execSQL("create table if not exists notifications (_id INTEGER primary key autoincrement,n_id INTEGER,n_tag INTEGER,n_key TEXT, n_package TEXT,n_title TEXT,n_context TEXT,n_time LONG)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both statements use if not exists, so raising DB_VERSION alone reruns them without
        // altering existing tables or rows.
        onCreate(db);
    }
}
