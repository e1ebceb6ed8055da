/*
 * Reads and writes the whitelist database opened through WhitelistDbHelper, across four tables.
 * process_white holds package names with an enable flag stored as 1 or 0. path_white holds paths
 * grouped under a name, apk_path_white holds bare paths, and cache_white_app holds package names.
 * Each method builds a fresh helper and database, runs one query or a loop of statements, and
 * closes the cursor, database and helper in finally. All instance methods synchronize on the
 * singleton, so calls through getInstance run one at a time. Errors caught inside the try blocks
 * are printed, not rethrown.
 */
package com.vellelix.cleanmyphone.e;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vellelix.cleanmyphone.model.KeyValue;
import com.vellelix.cleanmyphone.model.ProcessInfo;
import com.vellelix.cleanmyphone.model.WhiteProcess;

import java.util.ArrayList;

public class WhitelistDao {
	private static WhitelistDao instance = null;

	/**
	 * Lazy singleton guarded by the class lock.
	 */
	public synchronized static WhitelistDao getInstance() {
		if (null == instance) {
			instance = new WhitelistDao();
		}
		return instance;
	}

	/**
	 * Returns one WhiteProcess per process_white row. checked is true only when enable is exactly
	 * 1, so any other stored value reads as false. Duplicate package rows come back as separate
	 * entries.
	 */
	public synchronized ArrayList<WhiteProcess> getProcesses(Context context) {
		ArrayList<WhiteProcess> list = new ArrayList<WhiteProcess>();
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from process_white", null);
		try {
			if (null != cursor) {
				while (cursor.moveToNext()) {
					WhiteProcess wp = new WhiteProcess();
					wp.packageName = cursor.getString(cursor.getColumnIndex("package_name"));
					wp.checked = cursor.getInt(cursor.getColumnIndex("enable")) == 1 ? true : false;
					list.add(wp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
		return list;
	}

	/**
	 * Upserts the flag for pi.packageName, storing enabled as given. Only 1 counts as on when read
	 * back, so enabled=2 is stored but isProcessEnabled and getProcesses report it as off. The
	 * update touches every row with that package name.
	 */
	public synchronized void setProcessEnabled(Context context, ProcessInfo pi, int enabled) {
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from process_white where package_name=? ", new String[] { pi.packageName });
			if (null != cursor && cursor.getCount() > 0) {
				db.execSQL("update process_white set enable=? where package_name=?", new Object[] { enabled,
						pi.packageName });
			} else {
				db.execSQL("insert into process_white (package_name,enable) values(?,?)", new Object[] {
						pi.packageName, enabled });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Same upsert as setProcessEnabled, keyed by wp.packageName. checked is stored as 1
	 * or 0, which matches what getProcesses reads back.
	 */
	public synchronized void saveProcess(Context context, WhiteProcess wp) {
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from process_white where package_name=? ", new String[] { wp.packageName });
			if (null != cursor && cursor.getCount() > 0) {
				db.execSQL("update process_white set enable=? where package_name=?", new Object[] { wp.checked ? 1 : 0,
						wp.packageName });
			} else {
				db.execSQL("insert into process_white (package_name,enable) values(?,?)", new Object[] { wp.packageName,
						wp.checked ? 1 : 0 });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Deletes every process_white row with this package name.
	 */
	public synchronized void removeProcess(Context context, String process) {
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from process_white where package_name=?", new Object[] { process });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * A row is removed only when both path and name match; the same path stored under another name
	 * stays.
	 */
	public synchronized void removePath(Context context, String name, String path) {
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from path_white where path=? and name=?", new Object[] { path, name });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Inserts one path_white row per path, all under the same name, without checking for existing
	 * rows. An SQLException ends the loop and keeps the earlier rows.
	 */
	public synchronized void addPaths(Context context, String name, ArrayList<String> list) {
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			for (String path : list) {
				db.execSQL("insert into path_white (path,name) values(?,?)", new Object[] { path, name });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Plain insert per entry, unlike saveProcess: a package already stored gets a second row
	 * rather than an update.
	 */
	public synchronized void addProcesses(Context context, ArrayList<WhiteProcess> list) {
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			for (WhiteProcess wp : list) {
				db.execSQL("insert into process_white (package_name,enable) values(?,?)", new Object[] { wp.packageName,
						wp.checked ? 1 : 0 });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Looks up the enable flag for a package. The return inside try still runs finally, so the
	 * cursor and database are closed. With several rows for one package, only the first row the
	 * cursor yields is read. When no row exists or an SQLException is caught, defaultEnable is
	 * returned.
	 */
	public synchronized boolean isProcessEnabled(Context context, String packageName, boolean defaultEnable) {
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from process_white where package_name=? ", new String[] { packageName });
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor.getInt(cursor.getColumnIndex("enable")) == 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
		// no stored entry for this package
		return defaultEnable;
	}

	/**
	 * Maps each path_white row to a KeyValue whose key is the name column and whose value is the
	 * path column. For example, a row with path /a and name X becomes key X, value /a.
	 */
	public synchronized ArrayList<KeyValue> getPaths(Context context) {
		ArrayList<KeyValue> list = new ArrayList<KeyValue>();
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from path_white", null);
		try {
			if (null != cursor) {
				while (cursor.moveToNext()) {
					KeyValue kv = new KeyValue();
					kv.key = cursor.getString(cursor.getColumnIndex("name"));
					kv.value = cursor.getString(cursor.getColumnIndex("path"));
					list.add(kv);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
		return list;
	}

	/**
	 * Inserts a bare path into apk_path_white; adding the same path twice stores two rows.
	 */
	public synchronized void addApkPath(Context context, String path) {
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("insert into apk_path_white (path) values(?)", new Object[] { path });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Collects the path column of every path_white row, not the name column, so the group names
	 * are dropped.
	 */
	public synchronized ArrayList<String> getPathNames(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from path_white", null);
		try {
			if (null != cursor) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex("path")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
		return list;
	}

	/**
	 * Deletes every apk_path_white row equal to path, duplicates included.
	 */
	public synchronized void removeApkPath(Context context, String path) {
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from apk_path_white where path=?", new Object[] { path });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Returns all apk_path_white paths in cursor order; an empty table gives an empty list.
	 */
	public synchronized ArrayList<String> getApkPaths(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from apk_path_white", null);
		try {
			if (null != cursor) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex("path")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
		return list;
	}

	/**
	 * Inserts the package into cache_white_app with no duplicate check.
	 */
	public synchronized void addCacheApp(Context context, String packageName) {
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("insert into cache_white_app (package_name) values(?)", new Object[] { packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Returns the package name of every cache_white_app row; a package added twice appears twice.
	 */
	public synchronized ArrayList<String> getCacheApps(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from cache_white_app", null);
		try {
			if (null != cursor) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex("package_name")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
			dbHelper.close();
		}
		return list;
	}

	/**
	 * Removes every cache_white_app row for this package, so one call undoes repeated adds.
	 */
	public synchronized void removeCacheApp(Context context, String packageName) {
		WhitelistDbHelper dbHelper = new WhitelistDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from cache_white_app where package_name=?", new Object[] { packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
			dbHelper.close();
		}
	}
}
