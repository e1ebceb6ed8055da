/*
 * Logs the display label of one package and each permission it requests, on a new background
 * thread, all under the debug log tag.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PermissionLogger {
    static public void logPermissions(final Context context, final String packageName){
        Log.d("debug", "getPermissions");
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                    String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                    Log.d("debug", "appName: "+appName);
                    // requestedPermissions is null when the package requests none, hence the guard
                    // before the loop.
                    String[] requestedPermissions = packageInfo.requestedPermissions;
                    if (requestedPermissions != null) {
                        for (int i = 0; i < requestedPermissions.length; i++) {
                            Log.d("debug", "permission: "+requestedPermissions[i]);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // An unknown package name only prints a stack trace; the caller gets no result
                    // or signal from the thread.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
