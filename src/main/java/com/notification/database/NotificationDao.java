/*
 * Stores notification records and a list of quiet package names in the SQLite tables from
 * NotificationDbHelper. Each method opens its own helper and writable database and closes both at
 * the end of the call, so no connection is held between calls and the shared instance carries no
 * state. Inserts first query for a matching row and skip duplicates: quiet apps match by package
 * name, and notifications by package name plus post time. Methods that change the notifications
 * table send LOCKER_MESSAGE_COUNT_UPDATE_ACTION after the database is closed, so listeners can
 * reread the count.
 */
package com.notification.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vellelix.cleanmyphone.utils.AppConstants;
import com.notification.model.NotificationItem;

import java.util.ArrayList;

public class NotificationDao {
    /**
     * Created lazily by getInstance. The class keeps nothing else, and each call receives the
     * Context it needs.
     */
    private static NotificationDao instance;

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized NotificationDao getInstance() {
        if (instance == null) {
            instance = new NotificationDao();
        }
        return instance;
    }

    /**
     * Synchronized on the instance, which serializes it against the other synchronized methods but
     * not against addQuietApps, getQuietApps, isQuietApp or getNotificationCount.
     */
    public synchronized void addQuietApp(Context context, String packagename) {
        NotificationDbHelper dbHelper = new NotificationDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from quiet_app_white where package_name=? ", new String[]{packagename});
            // A null or empty cursor counts as absent, so this path inserts a package at most
            // once. A SQLException is printed and the call returns normally.
            if (cursor == null || cursor.getCount() == 0) {
                db.execSQL("insert into quiet_app_white (package_name) values(?)", new Object[]{packagename});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            dbHelper.close();
        }
    }

    public void addQuietApps(Context context, ArrayList<String> packagenames) {
        NotificationDbHelper dbHelper = new NotificationDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // The previous iteration's cursor is closed before the next query, so only one is open
            // at a time; the last one is closed in finally. There is no transaction, so a
            // SQLException stops the loop with earlier inserts kept, and a null list throws after
            // the finally cleanup.
            for (String packagename : packagenames) {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = db.rawQuery("select * from quiet_app_white where package_name=? ", new String[]{packagename});
                if (cursor == null || cursor.getCount() == 0) {
                    db.execSQL("insert into quiet_app_white (package_name) values(?)", new Object[]{packagename});
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            dbHelper.close();
        }
    }

    public synchronized void addNotification(Context context, NotificationItem item) {
        NotificationDbHelper dbHelper = new NotificationDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            // Skip notifications already stored for the same package and post time
            cursor = db.rawQuery("select * from notifications where n_package=? and n_time=? ", new String[]{item.packageName, ("" + item.postTime)});
            if (cursor == null || cursor.getCount() == 0) {
                // Fields are stored under differently named columns (count to n_id, text to n_tag,
                // subText to n_key, appName to n_title, title to n_context). getNotifications
                // reads them back with the same mapping, so the two must change together.
                db.execSQL("insert into notifications (n_id,n_tag,n_key,n_package,n_title,n_context,n_time) values(?,?,?,?,?,?,?)", new Object[]{item.count, item.text, item.subText, item.packageName, item.appName, item.title, item.postTime});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            dbHelper.close();
        }
        // Sent whether the row was inserted, skipped as a duplicate or failed.
        context.sendBroadcast(new Intent(AppConstants.LOCKER_MESSAGE_COUNT_UPDATE_ACTION));
    }

    public synchronized ArrayList<NotificationItem> getNotifications(Context context) {
        ArrayList<NotificationItem> result;
        NotificationDbHelper dbHelper = new NotificationDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Newest first, since n_time holds the post time.
        Cursor cursor = db.rawQuery("select * from notifications order by n_time desc", null);
        result = new ArrayList<>();
        if (cursor != null) {
            try {
                // An exception mid-read is printed, and the items read so far are returned.
                while (cursor.moveToNext()) {
                    NotificationItem item = new NotificationItem();
                    // Each column is looked up by name, so the column order in the table does not
                    // matter.
                    item.count = cursor.getInt(cursor.getColumnIndex("n_id"));
                    item.text = cursor.getString(cursor.getColumnIndex("n_tag"));
                    item.subText = cursor.getString(cursor.getColumnIndex("n_key"));
                    item.packageName = cursor.getString(cursor.getColumnIndex("n_package"));
                    item.appName = cursor.getString(cursor.getColumnIndex("n_title"));
                    item.title = cursor.getString(cursor.getColumnIndex("n_context"));
                    item.postTime = cursor.getLong(cursor.getColumnIndex("n_time"));
                    result.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        dbHelper.close();
        return result;
    }

    public ArrayList<String> getQuietApps(Context context) {
        ArrayList<String> result;
        NotificationDbHelper dbHelper = new NotificationDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With no ORDER BY, the list follows whatever order SQLite returns the rows in. An empty
        // table gives an empty list.
        Cursor cursor = db.rawQuery("select * from quiet_app_white", null);
        result = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(cursor.getColumnIndex("package_name")));
                }
                cursor.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        dbHelper.close();
        return result;
    }

    public boolean isQuietApp(Context context, String packageName) {
        NotificationDbHelper dbHelper = new NotificationDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from quiet_app_white where package_name = ?", new String[]{packageName});
        boolean result = false;
        if (cursor != null) {
            try {
                // True when at least one row has this package name.
                if (cursor.getCount() > 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        dbHelper.close();
        return result;
    }

    public synchronized void removeQuietApp(Context context, String packagename) {
        NotificationDbHelper dbHelper = new NotificationDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Deletes all rows with this name, duplicates included.
            db.execSQL("delete from quiet_app_white where package_name=?", new Object[]{packagename});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            dbHelper.close();
        }
    }

    public synchronized void deleteByPackage(Context context, String packagename) {
        NotificationDbHelper dbHelper = new NotificationDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL("delete from notifications where n_package=?", new Object[]{packagename});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            dbHelper.close();
        }
        context.sendBroadcast(new Intent(AppConstants.LOCKER_MESSAGE_COUNT_UPDATE_ACTION));
    }

    public synchronized void deleteNotification(Context context, NotificationItem item) {
        NotificationDbHelper dbHelper = new NotificationDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Matches on the same package and post time pair that addNotification uses as its
            // duplicate key.
            db.execSQL("delete from notifications where n_package=? and n_time=?", new Object[]{item.packageName, item.postTime});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            dbHelper.close();
        }
        context.sendBroadcast(new Intent(AppConstants.LOCKER_MESSAGE_COUNT_UPDATE_ACTION));
    }

    public synchronized void clearNotifications(Context context) {
        NotificationDbHelper dbHelper = new NotificationDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Empties the table without dropping it; quiet_app_white is untouched.
            db.execSQL("delete from notifications", new Object[0]);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            dbHelper.close();
        }
        context.sendBroadcast(new Intent(AppConstants.LOCKER_MESSAGE_COUNT_UPDATE_ACTION));
    }

    public int getNotificationCount(Context context) {
        NotificationDbHelper dbHelper = new NotificationDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // count(*) yields exactly one row, so the value is read from column 0 after moveToFirst. A
        // null cursor or an exception leaves 0.
        Cursor cursor = db.rawQuery("select count(*) from notifications", null);
        int count = 0;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        dbHelper.close();
        return count;
    }
}
