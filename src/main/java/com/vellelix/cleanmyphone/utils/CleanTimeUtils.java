/*
 * Records when each of five cleanups (cache, APK, junk, ad, process) last ran and reports whether
 * it is due again. A mark method stores the current time under a key made of a string resource,
 * "_" and cal. The matching check reads that key and is true once three minutes or more have
 * passed. A key that was never marked reads as zero, so a never-marked cleanup is always due.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;

import com.vellelix.cleanmyphone.R;

public class CleanTimeUtils {

	/**
	 * 1000 * 60 * 3 = 180,000 ms.
	 */
	private static final long PERIOD_3MIN = 1000 * 60 * 3;

	/**
	 * Mark and check must be given the same cal. With cal "x", the key is the clean_cache string
	 * followed by "_x".
	 */
	public static void markCacheCleaned(Context ctx, String cal) {
		PreferenceUtils.putLong(ctx, ctx.getString(R.string.clean_cache)
				+ "_" + cal, System.currentTimeMillis());
	}

	public static boolean isCacheCleanDue(Context ctx, String cal) {
		long time = PreferenceUtils.getLongOrZero(ctx,
				ctx.getString(R.string.clean_cache) + "_" + cal);
		long now = System.currentTimeMillis();
		// Example: marked at 1,000,000 and checked at 1,150,000 gives 150,000, below 180,000, so
		// the result is false. Checked at 1,180,000, it is true. If the clock moves back before
		// the mark, the difference is negative and the result stays false.
		long interval = now - time;

		if (interval >= PERIOD_3MIN) {
			return true;
		}

		return false;
	}

	public static void markApkCleaned(Context ctx, String cal) {
		PreferenceUtils.putLong(ctx, ctx.getString(R.string.clean_apk) + "_"
				+ cal, System.currentTimeMillis());
	}

	public static boolean isApkCleanDue(Context ctx, String cal) {
		long time = PreferenceUtils.getLongOrZero(ctx,
				ctx.getString(R.string.clean_apk) + "_" + cal);
		long now = System.currentTimeMillis();
		long interval = now - time;

		if (interval >= PERIOD_3MIN) {
			return true;
		}

		return false;
	}

	public static void markJunkCleaned(Context ctx, String cal) {
		PreferenceUtils.putLong(ctx, ctx.getString(R.string.clean_junk) + "_"
				+ cal, System.currentTimeMillis());
	}

	public static boolean isJunkCleanDue(Context ctx, String cal) {
		long time = PreferenceUtils.getLongOrZero(ctx,
				ctx.getString(R.string.clean_junk) + "_" + cal);
		long now = System.currentTimeMillis();
		long interval = now - time;

		if (interval >= PERIOD_3MIN) {
			return true;
		}

		return false;
	}

	public static void markAdCleaned(Context ctx, String cal) {
		PreferenceUtils.putLong(ctx, ctx.getString(R.string.clean_ad) + "_"
				+ cal, System.currentTimeMillis());
	}

	public static boolean isAdCleanDue(Context ctx, String cal) {
		long time = PreferenceUtils.getLongOrZero(ctx,
				ctx.getString(R.string.clean_ad) + "_" + cal);
		long now = System.currentTimeMillis();
		long interval = now - time;

		if (interval >= PERIOD_3MIN) {
			return true;
		}

		return false;
	}

	public static void markProcessCleaned(Context ctx, String cal) {
		PreferenceUtils.putLong(ctx, ctx.getString(R.string.clean_process)
				+ "_" + cal, System.currentTimeMillis());
	}

	public static boolean isProcessCleanDue(Context ctx, String cal) {
		// Each check reads only the key that its own mark method writes, so marking one cleanup
		// does not reset another.
		long time = PreferenceUtils.getLongOrZero(ctx,
				ctx.getString(R.string.clean_process) + "_" + cal);
		long now = System.currentTimeMillis();
		long interval = now - time;

		if (interval >= PERIOD_3MIN) {
			return true;
		}

		return false;
	}

}
