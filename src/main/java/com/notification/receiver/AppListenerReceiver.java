package com.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.notification.database.NotificationDao;
import com.notification.service.NotificationCleanUtils;

import java.net.URI;

public class AppListenerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // The data string has the form "package:<name>", so the scheme-specific part is
                // the package name.
                String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
                // EXTRA_REPLACING is true while an app is being updated. In that case its quiet
                // setting is kept and no broadcast is sent.
                boolean replaceApp = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (!replaceApp) {
                    NotificationDao.getInstance().removeQuietApp(context, packageName);

                    // Tells listeners in the app which package was removed.
                    Intent notificationIntent = new Intent("CLEAN_DELETE_PACKAGE_AND_NOTIFY_cleanmyphone");
                    notificationIntent.putExtra("packageName", packageName);
                    context.sendBroadcast(notificationIntent);
                }
            }

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
                if (TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())) {
                }
                NotificationCleanUtils.scheduleEnablePrompt(context);
            }
        }
    }
}
