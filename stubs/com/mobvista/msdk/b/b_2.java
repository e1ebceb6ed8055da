// Stand-in for the Mobvista ad SDK's setting store. The settings come from the ad server, which is
// not here: b() answers null for an app unless a test's own call has handed it a setting.
package com.mobvista.msdk.b;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private static final Map<String, a_2> handed = new HashMap<String, a_2>();

    /** A test's own call: the setting that b() answers for this app id (null takes it back). */
    public static synchronized void handSetting(String appId, a_2 setting) {
        if (setting == null) {
            handed.remove(appId);
        } else {
            handed.put(appId, setting);
        }
    }

    public static void a() {
    }

    public static synchronized a_2 b(String appId) {
        return handed.get(appId);
    }
}
