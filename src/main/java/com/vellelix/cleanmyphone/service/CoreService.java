package com.vellelix.cleanmyphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the toolbar service; asks the system to restart it when killed, which brings the
 * app's process, and with it MyApplication's services, back.
 */
public class CoreService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
