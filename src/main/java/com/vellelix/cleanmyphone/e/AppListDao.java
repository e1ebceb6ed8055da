/*
 * Keeps a SQLite copy of installed user apps and updated system apps, mapping each package name to
 * its label. initApps fills the install_app table on a background thread through addApps and
 * records that in a preference. The instance methods read, upsert and delete single rows. Each
 * call opens its own AppListDbHelper and database and closes both before returning, so no
 * connection stays open between calls.
 */
package com.vellelix.cleanmyphone.e;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.vellelix.cleanmyphone.model.AppInfo;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class AppListDao {

	public static final String TAG = "DBAppListUtils";

	private static AppListDao instance = null;

	/**
	 * Lazy singleton; the class lock makes concurrent first calls share one instance.
	 */
	public synchronized static AppListDao getInstance() {
		if (null == instance) {
			instance = new AppListDao();
		}
		return instance;
	}

	/**
	 * Returns at once only when the preference flag is set and the table has rows; otherwise it
	 * rescans. The scan runs on a new thread, so the table may still be empty when this returns.
	 */
	public synchronized static void initApps(final Context context) {
		DebugLog.logDebug(TAG, "initApps");
		if (PreferenceUtils.getBooleanOrFalse(context, "install_apps_db_init")
				&& AppListDao.getInstance().getCount(context) != 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {

				ArrayList<AppInfo> list = new ArrayList<AppInfo>();
				PackageManager pManager = context.getPackageManager();
				List<PackageInfo> paklist = pManager.getInstalledPackages(0);
				for (int i = 0; i < paklist.size(); i++) {
					PackageInfo pak = paklist.get(i);
					ApplicationInfo appinfo = pak.applicationInfo;
					// Packages without a source directory are skipped, as is this app itself.
					if (appinfo.sourceDir == null) {
						continue;
					}
					if (appinfo.packageName.equals(context.getPackageName())) {
						continue;
					}
					// user-installed apps and updated system apps only
					if ((appinfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
							|| (appinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						// For example, a preinstalled app that was later updated has both flags
						// and is kept, while a preinstalled app never updated has only FLAG_SYSTEM
						// and is skipped.
						AppInfo apkinfo = new AppInfo();
						apkinfo.packageName = appinfo.packageName;
						apkinfo.name = appinfo.loadLabel(pManager).toString();
						list.add(apkinfo);
					}
				}
				// The flag is set only when something was stored, so a scan that finds no apps
				// leaves it false and the next call scans again.
				if (list.size() > 0) {
					AppListDao.getInstance().addApps(context, list);
					PreferenceUtils.putBoolean(context, "install_apps_db_init", true);
				}

			}
		}).start();
	}

	/**
	 * count(*) yields exactly one row, so the first row holds the total; any caught error leaves
	 * 0.
	 */
	public synchronized int getCount(Context context) {
		DebugLog.logDebug(TAG, "getCount");
		int count = 0;
		AppListDbHelper dbHelper = new AppListDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from install_app ", null);
		try {
			if (null != cursor) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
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
		return count;
	}

	/**
	 * With no matching row, moveToFirst returns false and getString throws. The catch absorbs
	 * that, so the initial empty name is returned.
	 */
	public synchronized String getAppName(Context context, String packageName) {
		DebugLog.logDebug(TAG, "getAppName");
		String name = "";
		AppListDbHelper dbHelper = new AppListDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select name from install_app where package_name=?", new String[] { packageName });
		try {
			if (null != cursor) {
				cursor.moveToFirst();
				name = cursor.getString(cursor.getColumnIndex("name"));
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
		return name;
	}

	/**
	 * Upserts by package name: any existing row gets the new label, otherwise one row is inserted.
	 */
	public synchronized void addApp(Context context, String packageName, String name) {
		DebugLog.logDebug(TAG, "addApp");
		AppListDbHelper dbHelper = new AppListDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			Cursor cursor = db.rawQuery("select * from install_app where package_name=? ",
					new String[] { packageName });
			if (null != cursor && cursor.getCount() > 0) {
				db.execSQL("update install_app set name=? where package_name=?", new Object[] { name, packageName });
			} else {
				db.execSQL("insert into install_app (package_name,name) values(?,?)", new Object[] { packageName,
						name });
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Inserts every entry in list order without looking for existing rows; an SQLException stops
	 * the loop and keeps the rows inserted before it.
	 */
	public synchronized void addApps(Context context, ArrayList<AppInfo> list) {
		DebugLog.logDebug(TAG, "addApps");
		AppListDbHelper dbHelper = new AppListDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {

			for (int i = 0; i < list.size(); i++) {
				AppInfo apkinfo = list.get(i);
				db.execSQL("insert into install_app (package_name,name) values(?,?)", new Object[] { apkinfo.packageName,
						apkinfo.name });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Deletes every row carrying this package name; no match does nothing.
	 */
	public synchronized void deleteApp(Context context, String packageName) {
		DebugLog.logDebug(TAG, "deleteApp");
		AppListDbHelper dbHelper = new AppListDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from install_app where package_name=?", new Object[] { packageName });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
			dbHelper.close();
		}
	}

}
