package com.vellelix.cleanmyphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * While it runs, MyAccessibility records the package of the window in front.
 */
public class ReadTopProcessService extends Service {
    public static boolean isRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
