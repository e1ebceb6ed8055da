package com.vellelix.cleanmyphone.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.vellelix.cleanmyphone.utils.PreferenceUtils;

public class NotificationHelper {
    /**
     * IDs 1001, 1002 and 2000 are always shown; the group IDs are shown at most once per hour per group.
     */
    public static final int ID_BASE             = 1001;
    public static final int ID_ALT              = 1002;
    public static final int ID_2000             = 2000;
    public static final int ID_GROUP2_A         = 3000;//shares the cooldown of GROUP_FLAG_2 with ID_GROUP2_B
    public static final int ID_GROUP2_B         = 3001;//shares the cooldown of GROUP_FLAG_2 with ID_GROUP2_A
    public static final int ID_GROUP1_A         = 4000;//shares the cooldown of GROUP_FLAG_1 with ID_GROUP1_B
    public static final int ID_GROUP1_B         = 4001;//shares the cooldown of GROUP_FLAG_1 with ID_GROUP1_A

    public static final int GROUP_FLAG_1 = 1;
    public static final int GROUP_FLAG_2 = 2;
	
	public static NotificationManager getNotificationManager(Context context){
		NotificationManager notifyMgr = (NotificationManager)context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		return notifyMgr;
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
		
		// Any ID not listed is not posted and returns false.
		switch (id) {
        case ID_BASE:
            manager.notify(id, notification);
            break;
        case ID_ALT:
            manager.notify(id, notification);
            break;
        case ID_2000:
            manager.notify(id, notification);
            break;
        // The time is recorded before posting, so another request from the group within the hour
        // is refused. Both IDs of the group are cancelled first, so at most one of the pair is on
        // screen.
        case ID_GROUP2_A:
            if (isCooldownElapsed(context, GROUP_FLAG_2)) {
                recordShowTime(context, GROUP_FLAG_2);
                cancelNotification(context, ID_GROUP2_A);
                cancelNotification(context, ID_GROUP2_B);
                manager.notify(id, notification);
            } else {
                success = false;
            }
            break;
        case ID_GROUP2_B:
            if (isCooldownElapsed(context, GROUP_FLAG_2)) {
                recordShowTime(context, GROUP_FLAG_2);
                cancelNotification(context, ID_GROUP2_A);
                cancelNotification(context, ID_GROUP2_B);
                manager.notify(id, notification);
            } else {
                success = false;
            }
            break;
        case ID_GROUP1_A:
            if (isCooldownElapsed(context, GROUP_FLAG_1)) {
                recordShowTime(context, GROUP_FLAG_1);
                cancelNotification(context, ID_GROUP1_A);
                cancelNotification(context, ID_GROUP1_B);
                manager.notify(id, notification);
            } else {
                success = false;
            }
            break;
        case ID_GROUP1_B:
            if (isCooldownElapsed(context, GROUP_FLAG_1)) {
                recordShowTime(context, GROUP_FLAG_1);
                cancelNotification(context, ID_GROUP1_A);
                cancelNotification(context, ID_GROUP1_B);
                manager.notify(id, notification);
            } else {
                success = false;
            }
            break;
        default:
            success = false;
            break;
		}
		return success;
	}
	
	/**
	 * Takes a group flag rather than a notification ID, so both IDs of a group share one
	 * timestamp.
	 */
	public static boolean isCooldownElapsed(Context ctx, int notificationId) {
		// An unset key reads as 0, so the first request passes. The window is 1 * 60 * 60 * 1000 =
		// 3,600,000 ms. If the clock is moved back, the difference can go negative and requests
		// stay blocked until the clock catches up.
		if (System.currentTimeMillis() - PreferenceUtils.getLongOrZero(ctx, "notify_show_time_flag_" + notificationId) >= 1 * 60 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Stores the current wall-clock time under the group's key, which isCooldownElapsed reads.
	 */
	public static void recordShowTime(Context ctx, int notificationId) {
		PreferenceUtils.putLong(ctx, "notify_show_time_flag_" + notificationId, System.currentTimeMillis());
	}

    /**
     * Writing 0 makes the next isCooldownElapsed check pass at once.
     */
    public static void clearShowTime(Context ctx, int notificationId) {
        PreferenceUtils.putLong(ctx, "notify_show_time_flag_" + notificationId, 0L);
    }
}
