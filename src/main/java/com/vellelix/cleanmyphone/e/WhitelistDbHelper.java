/*
 * Opens whitelist.db at version 3 and creates five tables, each keyed by an autoincrement _id,
 * holding package names, paths and an integer enable flag.
 */
package com.vellelix.cleanmyphone.e;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WhitelistDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "whitelist.db";
    private static final int DB_VERSION = 3;

    public WhitelistDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Every statement uses if not exists, so the method can run again on an existing database
     * without error or data loss.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists process_white (_id "
                + "INTEGER primary key autoincrement, package_name"
                + " TEXT,enable INTEGER)");
        db.execSQL("create table if not exists path_white (_id "
                + "INTEGER primary key autoincrement, path"
                + " TEXT,name TEXT)");
        db.execSQL("create table if not exists user_add_path (_id "
                + "INTEGER primary key autoincrement, path"
                + " TEXT)");
        db.execSQL("create table if not exists apk_path_white (_id "
                + "INTEGER primary key autoincrement, path"
                + " TEXT)");
        db.execSQL("create table if not exists cache_white_app (_id "
                + "INTEGER primary key autoincrement, package_name"
                + " TEXT)");
    }

    /**
     * Reruns onCreate, so any table an older file lacks is created while existing tables keep
     * their rows and columns. A column added to an existing table's definition would therefore not
     * reach upgraded databases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
