/*
 * Reacts to package broadcasts. When an app is removed and not just updated, it drops the app from
 * the quiet list, broadcasts the package name and reads then deletes the app's stored label. It
 * also collects the app's leftover Android/data and Android/obb folders and opens a cleanup screen
 * when both the folders and the label exist. When a different app is freshly installed, it stores
 * the app's label and offers to clean installer files found for that package. Every add broadcast,
 * including updates and this app's own install, then schedules the enable prompt.
 */
package com.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.notification.database.NotificationDao;
import com.notification.service.NotificationCleanUtils;
import com.vellelix.cleanmyphone.activity.ClearApkFileActivity;
import com.vellelix.cleanmyphone.activity.ClearRemainFileActivity;
import com.vellelix.cleanmyphone.e.AppListDao;
import com.vellelix.cleanmyphone.utils.AppUtils;
import com.vellelix.cleanmyphone.utils.FileUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public class AppListenerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // The data string has the form package:com.example.app, and the scheme-specific
                // part is the bare package name.
                String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
                // True when the removal is part of an update; the app's records are then kept
                // because the package comes straight back.
                boolean replaceApp = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (!replaceApp) {
                    NotificationDao.getInstance().removeQuietApp(context, packageName);

                    Intent notificationIntent = new Intent(NotificationCleanUtils.ACTION_DELETE_PACKAGE_AND_NOTIFY);
                    notificationIntent.putExtra("packageName", packageName);
                    context.sendBroadcast(notificationIntent);

                    // Offers to clean the app's folders left on the storage, named by the label
                    // kept when it was installed.
                    String name = AppListDao.getInstance().getAppName(context, packageName);
                    // This must come after getAppName, or the label would already be gone.
                    AppListDao.getInstance().deleteApp(context, packageName);
                    ArrayList<String> files = new ArrayList<String>();
                    for (String dir : new String[]{"Android/data/", "Android/obb/"}) {
                        File left = new File(Environment.getExternalStorageDirectory(), dir + packageName);
                        if (left.exists()) {
                            files.add(left.getAbsolutePath());
                        }
                    }
                    // Both a leftover folder and a stored label are needed; an app installed
                    // before the label was recorded gets no prompt.
                    if (!files.isEmpty() && !TextUtils.isEmpty(name)) {
                        Intent remain = new Intent(context, ClearRemainFileActivity.class);
                        // Needed because the activity is started from a receiver context, not from
                        // an activity.
                        remain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        remain.putStringArrayListExtra("files", files);
                        remain.putExtra("size", FileUtils.totalSize(files));
                        // This extra carries the number of folders, not a byte size; the key must
                        // match the one the activity reads.
                        remain.putExtra("flleSize", files.size());
                        remain.putExtra("name", name);
                        context.startActivity(remain);
                    }
                }
            }

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
                // Updates and this app's own package are skipped, so no label is stored and no
                // installer prompt is shown for them.
                if (!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // Keeps the label for the uninstall prompt and offers to clean the installer
                    // files of this app left on the storage, if there are any.
                    String name = AppUtils.getAppLabel(context, packageName);
                    AppListDao.getInstance().addApp(context, packageName, name);
                    ArrayList<String> installers = new ArrayList<String>();
                    FileUtils.findInstallers(context, Environment.getExternalStorageDirectory(), packageName, installers);
                    if (!installers.isEmpty()) {
                        ClearApkFileActivity.start(context, packageName, name, installers);
                    }
                }
                // Sits outside the check above, so it runs for every add broadcast.
                NotificationCleanUtils.scheduleEnablePrompt(context);
            }
        }
    }
}
