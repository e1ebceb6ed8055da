/*
 * Wraps android.util.Log under the single tag "debug" and writes nothing unless the public static
 * debugEnabled flag has been set true.
 */
package com.vellelix.cleanmyphone.utils;

import android.util.Log;

public final class DebugLog {

    /**
     * Starts false, so all five methods are no-ops until some caller turns it on.
     */
    public static boolean debugEnabled = false;
    private static final String LOG_TAG = "debug";

    public static void logDebug(String log, Object object) {
        if (debugEnabled) {
            // The message is log + ":  " + object, so a null object prints as "null"; callers
            // still evaluate their arguments when logging is off.
            Log.d(LOG_TAG, log + ":  " + object);

        }
    }

    public static void logInfo(Object log, Object object) {
        if (debugEnabled) {
            Log.i(LOG_TAG, log + ":  " + object);

        }
    }

    public static void logVerbose(String log, Object object) {
        if (debugEnabled) {
            Log.v(LOG_TAG, log + ":  " + object);

        }
    }

    public static void logWarn(String log, Object object) {
        if (debugEnabled) {
            Log.w(LOG_TAG, log + ":  " + object);

        }
    }

    public static void logError(String log, Object object) {
        if (debugEnabled) {
            Log.e(LOG_TAG, log + ":  " + object);

        }
    }
}
