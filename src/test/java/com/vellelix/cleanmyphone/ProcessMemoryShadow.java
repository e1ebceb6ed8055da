/*
 * Replaces the activity manager's per-process memory lookup in tests, so that each process id
 * asked about gets the same PSS figure.
 */
package com.vellelix.cleanmyphone;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** The activity manager with a memory figure for every process: 50 MB of PSS each. */
@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
    /**
     * 50 * 1024 = 51200 kB, that is 50 MB.
     */
    public static final int PSS_KB = 50 * 1024;

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // The result has one entry per pid, in the same order. An empty pid array gives an empty
        // result.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Only otherPss is set and the other PSS fields stay zero, so the total PSS of each
            // entry is 51200 kB.
            infos[i].otherPss = PSS_KB;
        }
        return infos;
    }
}
