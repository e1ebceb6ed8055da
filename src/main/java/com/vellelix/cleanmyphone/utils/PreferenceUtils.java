/*
 * Wraps the app's default SharedPreferences with typed helpers that read and write by string key.
 * Each write goes through edit() and commit(), which saves synchronously before returning. Getters
 * either take an explicit default or use a fixed one in the *OrZero, *OrFalse and *OrEmpty forms.
 * String lists are stored as a string set, so their order and duplicates are lost.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PreferenceUtils {
	public static int getIntOrZero(Context ctx, String key) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, 0);
	}

	public static int getInt(Context ctx, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, defValue);
	}

	public static void putFloat(Context ctx, String key, float value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// commit blocks until the value is written, so a get right after this call sees the new
		// value.
		prefs.edit().putFloat(key, value).commit();
	}

	public static float getFloat(Context ctx, String key, float defValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getFloat(key, defValue);
	}

	public static void putLong(Context ctx, String key, long value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		prefs.edit().putLong(key, value).commit();
	}

	public static void putInt(Context ctx, String key, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		prefs.edit().putInt(key, value).commit();
	}

	public static void putStringList(Context ctx, String key,
			ArrayList<String> array) {
		// A null list stores nothing and leaves any old value. Duplicates collapse, so [a, a, b]
		// reads back as two items.
		if (array != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			Set<String> set = new HashSet<String>();

			for (String s : array) {
				set.add(s);
			}

			prefs.edit().putStringSet(key, set).commit();
		}
	}

	public static long getLong(Context ctx, String key, long defValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getLong(key, defValue);
	}

	public static void putString(Context ctx, String key, String value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		prefs.edit().putString(key, value).commit();
	}

	public static String getString(Context ctx, String key, String defValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getString(key, defValue);
	}

	/**
	 * Never returns null: a missing key gives an empty list. Items come back in the set's
	 * iteration order, not in the order they were saved.
	 */
	public static ArrayList<String> getStringList(Context ctx, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		Set<String> set = prefs.getStringSet(key, null);
		ArrayList<String> list = null;

		if (set != null) {
			list = new ArrayList<String>();
			// Copies into a new list so that callers can change it without changing the set that
			// SharedPreferences returned.
			Iterator<String> iter = set.iterator();
			while (iter.hasNext()) {
				list.add(iter.next());
			}
		} else {
			list = new ArrayList<String>();
		}

		return list;
	}

	public static void clearAll(Context ctx) {
		// Removes every key in the default preferences, including CloudConfig's *_init flags, so
		// its next fetch for each group writes again.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * Takes an explicit default, whereas getBooleanOrFalse always defaults to false.
	 */
	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getBoolean(key, defValue);
	}

	public static boolean getBooleanOrFalse(Context ctx, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getBoolean(key, false);
	}

	public static String getStringOrEmpty(Context ctx, String key) {
		// A missing key gives "" rather than null.
		return getString(ctx, key, "");
	}

	public static float getFloatOrZero(Context ctx, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getFloat(key, 0f);
	}

	public static long getLongOrZero(Context ctx, String key) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
		// A default of 0 is what makes CleanTimeUtils treat a never-marked cleanup as due.
		return p.getLong(key, 0l);
	}
}
