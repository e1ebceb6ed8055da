// Stand-in for the Mobvista ad SDK's per-app setting: which device data may be sent (1 allows).
// The settings come from the ad server, so only a test's own call makes one here.
package com.mobvista.msdk.b;

public class a_2 {
    private final int deviceIds;
    private final int androidId;
    private final int location;

    public a_2(int deviceIds, int androidId, int location) {
        this.deviceIds = deviceIds;
        this.androidId = androidId;
        this.location = location;
    }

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
