// Stand-in for the Mobvista ad SDK's controller: holds the app id that init gave and the last
// known location, if the system has one.
package com.mobvista.msdk.base.c;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class a_2 {
    private static final a_2 instance = new a_2();
    private Context context;
    private String appId;

    public static a_2 c() {
        return instance;
    }

    public void init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public Context getContext() {
        return context;
    }

    public String k() {
        return appId;
    }

    public Location h() {
        if (context == null) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
