/*
 * Routes notification clicks and sets no content view of its own. The "id" extra picks a
 * NotificationHelper notification type, and for the toolbar notification the "flag" extra picks
 * the pressed button. Most branches start a screen with FLAG_ACTIVITY_NEW_TASK and log a click
 * event. The alert and prompt branches first reset their group's show time and store their own
 * markers, and open no screen when "delete" is true. In every case ResidentNtfService is started
 * afterwards and the activity finishes inside onCreate.
 */
package com.vellelix.cleanmyphone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.vellelix.cleanmyphone.base.BaseActivity;
import com.vellelix.cleanmyphone.notify.NotificationHelper;
import com.vellelix.cleanmyphone.service.ResidentNtfService;
import com.vellelix.cleanmyphone.utils.EventTracker;
import com.vellelix.cleanmyphone.utils.DeviceController;
import com.vellelix.cleanmyphone.utils.PreferenceUtils;
import com.notification.activity.QuietAppListActivity;
import com.notification.activity.QuietNotifyListTransActivity;

import java.lang.reflect.Method;
import java.util.Calendar;

public class NotificationClickActivity extends BaseActivity {

    /**
     * Calls the status bar service by reflection: "collapse" up to API 16 and "collapsePanels"
     * after that. Any failure, such as a missing method, is printed and ignored, so callers never
     * see an exception.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method method;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                method = statusBarService.getClass().getMethod("collapse");
            } else {
                method = statusBarService.getClass().getMethod("collapsePanels");
            }
            method.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);

        int notifyId = getIntent().getIntExtra("id", 0);

        // Low battery opens BatterySaverActivity with from_notify. This branch has no "delete"
        // check and resets no show time.
        if (notifyId == NotificationHelper.ID_LOW_BATTERY) {
            Intent intent = new Intent(context, BatterySaverActivity.class);
            intent.putExtra("from_notify", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            EventTracker.trackEvent(context, EventTracker.remindNotification,
                    EventTracker.eventClick,
                    "低电量提醒");
        } else if (notifyId == NotificationHelper.ID_TOOLBAR) {
            String flag = getIntent().getStringExtra("flag");
            if ("mute".equals(flag)) {
                // Mute and wifi change device state in place and restart ResidentNtfService
                // instead of opening a screen. Only wifi also collapses the status bar.
                DeviceController.cycleRingerMode(context);

                Intent intent = new Intent(context, ResidentNtfService.class);
                context.startService(intent);

                EventTracker.trackEvent(context, EventTracker.residentNotification,
                        EventTracker.eventClick,
                        "铃声模式");
            } else if ("com.phoneclean.com.phoneclean.com.phoneclean.com.phoneclean.com.phoneclean.com.phoneclean1.com.vellelix.cleanmyphone".equals(flag)) {
                Intent intent = new Intent(context, JunkCleanActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_notify", true);
                context.startActivity(intent);

                EventTracker.trackEvent(context, EventTracker.residentNotification,
                        EventTracker.eventClick,
                        "垃圾清理");

                collapseStatusBar(context);
            } else if ("boost".equals(flag)) {
                Intent intent = new Intent(context, CleanShortcutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                EventTracker.trackEvent(context, EventTracker.residentNotification,
                        EventTracker.eventClick,
                        "加速");

                collapseStatusBar(context);
            } else if ("light".equals(flag)) {
                Intent intent = new Intent(context, FlashLightActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                EventTracker.trackEvent(context, EventTracker.residentNotification,
                        EventTracker.eventClick,
                        "手电筒");

                collapseStatusBar(context);
            } else if ("wifi".equals(flag)) {
                DeviceController.toggleWifi(context);
                Intent intent = new Intent(context, ResidentNtfService.class);
                context.startService(intent);

                EventTracker.trackEvent(context, EventTracker.residentNotification,
                        EventTracker.eventClick,
                        "WIFI");

                collapseStatusBar(context);
            } else if ("tempture".equals(flag)) {
                Intent intent = new Intent(context, TemptureActivity.class);
                intent.putExtra("from_notify", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                EventTracker.trackEvent(context, EventTracker.residentNotification,
                        EventTracker.eventClick,
                        "降温");

                collapseStatusBar(context);
            }
        } else if (notifyId == NotificationHelper.ID_QUIET_SUMMARY) {
            String flag = getIntent().getStringExtra("flag");
            // Any flag other than "edit" opens the quiet notification list.
            if (flag.equals("edit")) {
                Intent intent = new Intent(context, QuietAppListActivity.class);
                intent.putExtra("from_notify", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                EventTracker.trackEvent(context, EventTracker.pageQuietNotification,
                        EventTracker.eventClick,
                        "edit");
            } else {
                Intent intent = new Intent(context, QuietNotifyListTransActivity.class);
                intent.putExtra("from_notify", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                EventTracker.trackEvent(context, EventTracker.pageQuietNotification,
                        EventTracker.eventClick,
                        "查看通知列表");
            }
        } else if (notifyId == NotificationHelper.ID_CPU_HOT) {
            // The CPU and memory branches both reset GROUP_ALERTS show times, whether the
            // notification is clicked or "delete" is set.
            NotificationHelper.clearShowTime(context, NotificationHelper.GROUP_ALERTS);
            PreferenceUtils.putLong(NotificationClickActivity.this, "last_show_cpu_high_notification", System.currentTimeMillis());
            // When "delete" is true, only the bookkeeping above runs: no screen opens and no click
            // is tracked.
            if (!getIntent().getBooleanExtra("delete", false)) {
                Intent intent = new Intent(context, TemptureActivity.class);
                intent.putExtra("from_notify", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                EventTracker.trackEvent(context, EventTracker.remindNotification,
                        EventTracker.eventClick,
                        "CPU温度过高");
            }
        } else if (notifyId == NotificationHelper.ID_MEMORY) {
            NotificationHelper.clearShowTime(context, NotificationHelper.GROUP_ALERTS);
            PreferenceUtils.putLong(context, "last_memory_scan_time", System.currentTimeMillis());
            PreferenceUtils.putLong(NotificationClickActivity.this, "last_show_memory_notification", System.currentTimeMillis());
            // Also records a memory scan time and sets USER_PRESENT_COUNT to zero, on a click and
            // on "delete" alike.
            PreferenceUtils.putInt(context, "USER_PRESENT_COUNT", 0);
            if (!getIntent().getBooleanExtra("delete", false)) {
                Intent intent = new Intent(context, ProcessManagerActivity.class);
                intent.putExtra("from_notify", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                EventTracker.trackEvent(NotificationClickActivity.this, EventTracker.remindNotification,
                        EventTracker.eventClick,
                        "内存占用");
            }
        } else if (notifyId == NotificationHelper.ID_ENABLE_CLEANER) {
            NotificationHelper.clearShowTime(context, NotificationHelper.GROUP_PROMPTS);
            // Stores the day of the month (1 to 31), not a timestamp; handling this on the 5th
            // stores 5.
            PreferenceUtils.putInt(context, "last_show_open_quiet_notify", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            if (!getIntent().getBooleanExtra("delete", false)) {
                Intent intent = new Intent(context, QuietAppListActivity.class);
                intent.putExtra("from_notify", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                EventTracker.trackEvent(context, EventTracker.pageQuietNotification,
                        EventTracker.eventClick,
                        "点击提示开启通知");
            }
        } else if (notifyId == NotificationHelper.ID_CHARGING) {
            NotificationHelper.clearShowTime(context, NotificationHelper.GROUP_PROMPTS);
            if (!getIntent().getBooleanExtra("delete", false)) {
                // Asks ResidentNtfService to open the battery protector through an extra, instead
                // of starting an activity.
                Intent intent = new Intent(context, ResidentNtfService.class);
                intent.putExtra("open_battery_protector", true);
                context.startService(intent);

                EventTracker.trackEvent(context, EventTracker.remindNotification,
                        EventTracker.eventClick,
                        "开启充电保护提醒");
            }
        }

        //开启常驻通知栏
        Intent intent = new Intent(context, ResidentNtfService.class);
        // Runs for every id, including unmatched ones and "delete" cases; this intent carries no
        // extras.
        context.startService(intent);

        finish();

        // Repeated after finish(), because an override applies only to the transition requested
        // just before it; the first call covers the opening.
        overridePendingTransition(-1, -1);
    }

    @Override
    public void initViews() {
    }
}
