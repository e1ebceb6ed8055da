// Stand-in for the Mobvista ad SDK's log helper.
package com.mobvista.msdk.base.utils;

import android.util.Log;

public class e {
    public static void b(String tag, String message) {
        Log.i("Mobvista" + tag, message);
    }

    public static void d(String tag, String message) {
        Log.e("Mobvista" + tag, message);
    }
}
