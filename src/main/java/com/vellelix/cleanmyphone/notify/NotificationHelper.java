/*
 * Posts notifications by ID: three IDs are always posted, and four are rate-limited in two groups
 * of two. Each group's last show time is kept in preferences under "notify_show_time_flag_" plus
 * the group number. showNotification checks that time with isCooldownElapsed and stamps it with
 * recordShowTime, while clearShowTime writes 0 so the next check passes. Posting a member of a
 * group first cancels both members, so at most one notification per group is visible.
 */
package com.vellelix.cleanmyphone.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.vellelix.cleanmyphone.utils.PreferenceUtils;

public class NotificationHelper {
    /**
     * IDs 1001, 1002 and 2000 are always shown; the group IDs are shown at most once per hour per group.
     */
    public static final int ID_TOOLBAR          = 1001;
    public static final int ID_QUIET_SUMMARY    = 1002;
    public static final int ID_LOW_BATTERY      = 2000;
    public static final int ID_ENABLE_CLEANER   = 3000;//shares the cooldown of GROUP_PROMPTS with ID_CHARGING
    public static final int ID_CHARGING         = 3001;//shares the cooldown of GROUP_PROMPTS with ID_ENABLE_CLEANER
    public static final int ID_MEMORY           = 4000;//shares the cooldown of GROUP_ALERTS with ID_CPU_HOT
    public static final int ID_CPU_HOT          = 4001;//shares the cooldown of GROUP_ALERTS with ID_MEMORY

    /**
     * Group numbers form the suffix of the preference key, so changing them moves the stored times
     * to a different key.
     */
    public static final int GROUP_ALERTS = 1;
    public static final int GROUP_PROMPTS = 2;
	
	public static NotificationManager getNotificationManager(Context context){
		return (NotificationManager)context.getSystemService(
				Context.NOTIFICATION_SERVICE);
	}
	
	public static void cancelNotification(Context context, int notifyId){
		NotificationManager notifyMgr = (NotificationManager)context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		notifyMgr.cancel(notifyId);
	}
	
	/**
	 * @return whether the notification was posted
	 */
	public static boolean showNotification(Context context, 
			Notification notification, int id) {
		NotificationManager manager = getNotificationManager(context);
		boolean success = true;
		
		switch (id) {
        case ID_TOOLBAR:
            manager.notify(id, notification);
            break;
        case ID_QUIET_SUMMARY:
            manager.notify(id, notification);
            break;
        case ID_LOW_BATTERY:
            manager.notify(id, notification);
            break;
        // The cooldown is stamped before posting. Both group members are then cancelled, so the
        // new notification replaces whichever one was visible.
        case ID_ENABLE_CLEANER:
            if (isCooldownElapsed(context, GROUP_PROMPTS)) {
                recordShowTime(context, GROUP_PROMPTS);
                cancelNotification(context, ID_ENABLE_CLEANER);
                cancelNotification(context, ID_CHARGING);
                manager.notify(id, notification);
            } else {
                success = false;
            }
            break;
        case ID_CHARGING:
            if (isCooldownElapsed(context, GROUP_PROMPTS)) {
                recordShowTime(context, GROUP_PROMPTS);
                cancelNotification(context, ID_ENABLE_CLEANER);
                cancelNotification(context, ID_CHARGING);
                manager.notify(id, notification);
            } else {
                success = false;
            }
            break;
        case ID_MEMORY:
            if (isCooldownElapsed(context, GROUP_ALERTS)) {
                recordShowTime(context, GROUP_ALERTS);
                cancelNotification(context, ID_MEMORY);
                cancelNotification(context, ID_CPU_HOT);
                manager.notify(id, notification);
            } else {
                success = false;
            }
            break;
        case ID_CPU_HOT:
            if (isCooldownElapsed(context, GROUP_ALERTS)) {
                recordShowTime(context, GROUP_ALERTS);
                cancelNotification(context, ID_MEMORY);
                cancelNotification(context, ID_CPU_HOT);
                manager.notify(id, notification);
            } else {
                success = false;
            }
            break;
        // Any ID not listed is not posted and reports false.
        default:
            success = false;
            break;
		}
		return success;
	}
	
	/**
	 * True once at least one hour (3,600,000 ms) has passed since the stored time. A stored 0, as
	 * clearShowTime writes, passes because the difference is the full current epoch time. A stored
	 * time in the future gives a negative difference and fails.
	 */
	public static boolean isCooldownElapsed(Context ctx, int group) {
		if (System.currentTimeMillis() - PreferenceUtils.getLongOrZero(ctx, "notify_show_time_flag_" + group) >= 1 * 60 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void recordShowTime(Context ctx, int group) {
		PreferenceUtils.putLong(ctx, "notify_show_time_flag_" + group, System.currentTimeMillis());
	}

    public static void clearShowTime(Context ctx, int group) {
        PreferenceUtils.putLong(ctx, "notify_show_time_flag_" + group, 0L);
    }
}
