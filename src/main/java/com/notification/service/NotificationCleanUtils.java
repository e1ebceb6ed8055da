/*
 * Decides whether this app is one of the enabled notification listeners and, when it is not, helps
 * the user turn that on. It can open the listener settings screen directly, or it can post a
 * prompt notification after a delayed background check. The prompt is posted at most once every
 * two days of the month and only when more than two hours have passed since the stored reboot
 * time. The four action strings are the broadcast actions that QuietNotificationListener's
 * receiver filters on.
 */
package com.notification.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.vellelix.cleanmyphone.R;
import com.vellelix.cleanmyphone.activity.NotificationClickActivity;
import com.vellelix.cleanmyphone.notify.NotificationHelper;
import com.vellelix.cleanmyphone.service.WindowManagerService;
import com.vellelix.cleanmyphone.utils.DebugLog;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import java.util.Calendar;

public class NotificationCleanUtils {
    public static final String TAG = "NotificaitonCleanUtils";

    public static final String ACTION_REMOVE_NOTIFY = "CLEAN_REMOVE_NOTIFY_cleanmyphone";
    public static final String ACTION_DELETE_PACKAGE_AND_NOTIFY = "CLEAN_DELETE_PACKAGE_AND_NOTIFY_cleanmyphone";
    public static final String ACTION_REMOVE_ACTIVE_NOTIFY = "REMOVE_ACTIVE_NOTIFY_cleanmyphone";
    public static final String ACTION_ADD_NOTIFICATION = "CLEAN_ADD_NOTIFICATION_TO_DB_cleanmyphone";

    /**
     * The secure setting holds flattened component names joined by ':', such as
     * "com.a/.SvcA:com.b/.SvcB", and each one is parsed in turn. Only the package is compared, so
     * any listener component of this package counts. A null or empty setting, or no match, gives
     * false.
     */
    public static boolean isListenerEnabled(Context context) {
        String packageName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(),
            ENABLED_LISTENERS_KEY);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // unflattenFromString returns null for an entry it cannot parse, and that entry is
                // skipped.
                if (cn != null) {
                    if (TextUtils.equals(packageName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public static void openListenerSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        // After the settings screen is launched, WindowManagerService is started with "isMaskTips"
        // set so that it can show its tips over that screen.
        Intent mIntent = new Intent(context, WindowManagerService.class);
        mIntent.putExtra("isMaskTips", true);
        context.startService(mIntent);
    }

    /**
     * Settings.Secure key whose value lists the enabled notification listener components.
     */
    private static final String ENABLED_LISTENERS_KEY = "enabled_notification_listeners";
    public static void scheduleEnablePrompt(final Context context) {
        // NotificationListenerService exists only from API 18, so on older systems there is
        // nothing to prompt for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return;
        if (isListenerEnabled(context)) return;

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The wait runs on its own thread, so the caller is not blocked. If the sleep
                    // is interrupted, the check still runs at once.
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Calendar now = Calendar.getInstance();
                int day = now.get(Calendar.DAY_OF_MONTH);
                
                // Stores the day of the month of the last prompt that was shown. On first use, day
                // - 1 is written, but the local lastDay stays -1, so this run compares day against
                // -1.
                int lastDay = PreferenceUtils.getInt(context, "last_show_open_quiet_notify", -1);
                if (lastDay == -1) {
                    PreferenceUtils.putInt(context, "last_show_open_quiet_notify", day - 1);
                }
                
                boolean isNotificationShowed = false;
                // The difference is in days of the month. For example, lastDay 5 and day 7 give 2
                // and pass, while day 6 gives 1 and is skipped. The time limit is 2*60*60*1000 =
                // 7,200,000 ms, and a missing reboot_time reads as 0, which always passes.
                if (Math.abs(day - lastDay) >= 2) {
                    // at least two hours since reboot
                    if (System.currentTimeMillis() - PreferenceUtils.getLongOrZero(context, 
                            "reboot_time") > 2 * 60 * 60 * 1000L) {
                        isNotificationShowed = showEnableNotification(context);
                    }
                }
                
                // The day is recorded only when the notification was really shown, so a failed
                // attempt is retried on a later run.
                if (isNotificationShowed) {
                    PreferenceUtils.putInt(context, "last_show_open_quiet_notify", day);
                }
            }
        }).start();
    }

    public static boolean showEnableNotification(Context context) {
        DebugLog.logDebug(TAG, "showQuietNotify");
        Intent intent = new Intent(context, NotificationClickActivity.class);
        intent.putExtra("id", NotificationHelper.ID_ENABLE_CLEANER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_notify", true);

        Intent delIntent = new Intent(context, NotificationClickActivity.class);
        delIntent.putExtra("id", NotificationHelper.ID_ENABLE_CLEANER);
        delIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        delIntent.putExtra("delete", true);
        delIntent.putExtra("from_notify", true);

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notify_open_notication_clean);
        // The request codes 3000 and 3003 keep the tap and dismiss PendingIntents separate. Both
        // target the same activity, and the extras alone would not make them distinct, so
        // FLAG_CANCEL_CURRENT would otherwise replace one with the other.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 3000,
            intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent deleteIntent = PendingIntent.getActivity(context, 3003,
            delIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(contentIntent)
            .setSmallIcon(R.drawable.icon_notify_message)
            .setAutoCancel(true)
            .setContent(view).setDeleteIntent(deleteIntent);

        view.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);

        Notification notification = builder.build();
        // Assigning the field replaces every flag the builder set, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        boolean showed = NotificationHelper.showNotification(context, notification, NotificationHelper.ID_ENABLE_CLEANER);
        // The show event is tracked only when NotificationHelper reports that the notification was
        // posted.
        if (showed) {
            EventTracker.trackEvent(context, EventTracker.pageQuietNotification, EventTracker.eventShow, "\u53d1\u9001\u63d0\u793a\u5f00\u542f\u901a\u77e5");
        }
        return showed;
    }
}
