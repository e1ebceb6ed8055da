// Stand-in for the Mobvista ad SDK's per-app setting: which device data may be sent (1 allows).
// The settings come from the ad server, so none is ever made here.
package com.mobvista.msdk.b;

public class a_2 {
    private int deviceIds;
    private int androidId;
    private int location;

    public int h() {
        return deviceIds;
    }

    public int i() {
        return androidId;
    }

    public int A() {
        return location;
    }
}
