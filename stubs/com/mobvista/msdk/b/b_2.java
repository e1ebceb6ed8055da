// Stand-in for the Mobvista ad SDK's setting store. The settings come from the ad server, which is
// not here, so no app has a setting and b() answers null.
package com.mobvista.msdk.b;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private static final Map<String, a_2> settings = new HashMap<String, a_2>();

    public static synchronized void a() {
    }

    public static synchronized a_2 b(String appId) {
        return settings.get(appId);
    }
}
