/*
 * Opens install_apps.db at version 1 and defines the install_app table, which holds one package
 * name and label per row.
 */
package com.vellelix.cleanmyphone.e;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppListDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "install_apps.db";
	private static final int DB_VERSION = 1;

	public AppListDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists install_app (_id "
				+ "INTEGER primary key autoincrement, package_name"
				+ " TEXT,name TEXT)");
	}

	/**
	 * Reruns onCreate; the if-not-exists clause leaves an existing table and its rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
