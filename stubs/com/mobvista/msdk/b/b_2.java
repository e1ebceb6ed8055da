// Stand-in for the Mobvista ad SDK's setting store. The settings come from the ad server, which is
// not here, so no app has a setting and b() answers null.
package com.mobvista.msdk.b;

public class b_2 {
    public static void a() {
    }

    public static a_2 b(String appId) {
        return null;
    }
}
