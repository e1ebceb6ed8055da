/*
 * Checks whether this app has usage-stats access, opens the settings screen where the user grants
 * it, and reads recent usage stats on a background thread. Below Lollipop the read does nothing
 * and the check returns false.
 */
package com.vellelix.cleanmyphone.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

public class AppUsageUtils {
    public static final String LOG_TAG = "AppUsageUtils";

    /**
     * Returns at once below Lollipop or without access; the query runs on a new thread so the
     * caller is not blocked.
     */
    public static void readAppUsage(final Context context) {
        DebugLog.logDebug(LOG_TAG, "readAppUsage");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        if (isUsageAccessOpen(context)) {
            new Thread(new Runnable() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void run() {
                    UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                    long endTime = System.currentTimeMillis();
                    // Five hours back: 1000*60*60*5 = 18,000,000 ms, which fits in int before it
                    // widens to long.
                    long beginTime = endTime - 1000 * 60 * 60 * 5;
                    List<UsageStats> lUsageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
                    if (lUsageStatsList != null && lUsageStatsList.size() > 0) {
                        for (final UsageStats usageStats : lUsageStatsList) {
                        }
                    }


                }
            }).start();
        }

    }

    /**
     * Asks AppOpsManager about the usage-stats op for this app's own uid and package; only
     * MODE_ALLOWED counts, so MODE_DEFAULT or MODE_IGNORED give false.
     */
    public static boolean isUsageAccessOpen(Context context) {
        DebugLog.logDebug(LOG_TAG, "appUsageOpen");

        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int currentMode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());

            if (currentMode == AppOpsManager.MODE_ALLOWED) {
                granted = true;
            }
        }

        return granted;
    }

    /**
     * Opens the usage access settings screen; if starting it throws, it retries with the settings
     * app's activity class named explicitly, and a second failure is only printed.
     */
    public static void startUsageActivity(Context context) {
        DebugLog.logDebug(LOG_TAG, "startUsageActivity");

        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setClassName("com.android.settings", "com.android.settings.Settings$UsageAccessSettingsActivity");
                context.startActivity(intent);
            } catch (Exception ed) {
                ed.printStackTrace();
            }
        }
    }
}
