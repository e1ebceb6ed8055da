/*
 * Reports RAM figures from /proc/meminfo and the activity manager, and storage figures from StatFs
 * for a given path, which the internal and phone helpers fill in with the data and external
 * storage directories. It also asks the package manager, through reflection, to free app caches.
 * The meminfo, StatFs and reflection paths return 0 or false on failure instead of throwing.
 */
package com.vellelix.cleanmyphone.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * RAM and storage figures in bytes.
 */
public class MemoryUtils {

    /** MemTotal from /proc/meminfo, or 0 when it cannot be read. */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Strips every non-digit, so a line such as "MemTotal:  3945316 kB" becomes
                    // 3945316, then multiplies by 1024 because meminfo counts in kilobytes.
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is the memory the system reports as still available, in bytes.
        return info.availMem;
    }

    public static long getTotalSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            // Block count times block size; the long getters keep large volumes from overflowing
            // an int.
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getAvailableSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            // Counts only the blocks available to apps, leaving out those the file system
            // reserves.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** The data partition. */
    public static long getInternalTotalSize() {
        return getTotalSize(Environment.getDataDirectory().getPath());
    }

    public static long getInternalAvailableSize() {
        return getAvailableSize(Environment.getDataDirectory().getPath());
    }

    /** The phone's shared storage. */
    public static long getPhoneTotalSize() {
        return getTotalSize(Environment.getExternalStorageDirectory().getPath());
    }

    public static long getPhoneAvailableSize() {
        return getAvailableSize(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Asks the package manager to free all app caches (freeStorageAndNotify with the largest size).
     * Returns false where the system refuses the call.
     */
    public static boolean clearSystemCache(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // The observer type is looked up by name because it is not in the public SDK; the null
            // later passed for it means no completion callback.
            Class<?> observer = Class.forName("android.content.pm.IPackageDataObserver");
            Method method = pm.getClass().getMethod("freeStorageAndNotify", long.class, observer);
            // Long.MAX_VALUE asks the system to free as much cache space as it can.
            method.invoke(pm, Long.MAX_VALUE, null);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
