package com.vellelix.cleanmyphone.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.view.animation.Animation;

import com.vellelix.cleanmyphone.activity.MyAccessibility;
import com.vellelix.cleanmyphone.application.MyApplication;
import com.vellelix.cleanmyphone.model.ProcessInfo;
import com.vellelix.cleanmyphone.utils.AccelerationPopupWindow;
import com.vellelix.cleanmyphone.utils.AppConstants;
import com.vellelix.cleanmyphone.utils.MaskWindow;

import java.util.ArrayList;

/**
 * With "isMaskTips" it shows the mask over the settings screen that the user is sent to. With
 * "SuperBoost" it runs the force-stop round over MyApplication's background processes: the popup
 * lists them, each app's details page is opened in turn for MyAccessibility to press force stop,
 * and each of its success broadcasts moves on to the next app, until none is left or the popup was
 * cancelled.
 */
public class WindowManagerService extends Service {
    private AccelerationPopupWindow popup;
    private boolean registered;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (popup.dismissAction == 2) {
                // Cancelled: the app that has just been stopped still counts.
                popup.removeFirstItem();
                finishRound();
                return;
            }
            popup.slideOutFirstItem(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    popup.removeFirstItem();
                    openNext();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("isMaskTips", false)) {
            MaskWindow.getInstance().show(this);
        }
        if (intent != null && intent.getBooleanExtra("SuperBoost", false)) {
            ArrayList<ProcessInfo> processes = MyApplication.getInstance().getBackgroundProcesses();
            if (processes != null && !processes.isEmpty()) {
                popup = AccelerationPopupWindow.getInstance();
                popup.stoppedCount = 0;
                popup.dismissAction = 0;
                popup.show(this, new ArrayList<ProcessInfo>(processes));
                if (!registered) {
                    registerReceiver(stopReceiver, new IntentFilter(AppConstants.END_APP_SUCCESS_RECEIVER_ACTION));
                    registered = true;
                }
                openNext();
            }
        }
        return START_NOT_STICKY;
    }

    private void openNext() {
        String packageName = popup.getFirstProcessPackage();
        if (packageName == null) {
            finishRound();
            return;
        }
        // MyAccessibility starts each app's page with no click made yet.
        MyAccessibility.forceStopClicked = false;
        MyAccessibility.cleanFinished = false;
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(details);
    }

    private void finishRound() {
        stopListening();
        popup.notifyStopOver();
    }

    private void stopListening() {
        if (registered) {
            unregisterReceiver(stopReceiver);
            registered = false;
        }
    }

    @Override
    public void onDestroy() {
        stopListening();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
