/*
 * Reads and writes app-wide boolean flags through PreferenceUtils, with one setter and one getter
 * per key, and logs each call under TAG. The reminder, notification and unlock-boost flags default
 * to true when never stored. Smart lock, power-connected and charging default to false. Two
 * setters do more than store. setSmartLockEnable cancels the charging notification and, while
 * power is recorded as connected, broadcasts a keyguard intent. setPowerConnected(false) also
 * clears the charging flag.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.content.Intent;

import com.vellelix.cleanmyphone.notify.NotificationHelper;

public class AppSettings {
	public static final String TAG = "GlobleUtils"; 
	
	
	/**
	 * Stores the flag before acting on it. Enabling sends DisableKeyguard and disabling sends
	 * EnableKeyguard, but only while power is recorded as connected; unplugged, only the stored
	 * flag changes.
	 */
	public static void setSmartLockEnable(Context context, boolean isEnable)
	{
	    DebugLog.logDebug(TAG, "setSmartLockEnable: " + isEnable);
	    PreferenceUtils.putBoolean(context, "SmartLockEnable", isEnable);
	    
	    // Only enabling cancels the charging notification; disabling leaves any shown notification
	    // in place.
	    if(isEnable)
	    	NotificationHelper.cancelNotification(context, NotificationHelper.ID_CHARGING);
	    
	    // Uses the stored PowerConnected flag, so it is only as current as the last
	    // setPowerConnected call.
	    if(isPowerConnected(context))
	    {
	        if(isEnable)
	        	context.sendBroadcast(new Intent("com.vellelix.cleanmyphone.DisableKeyguard"));
	        else
	        	context.sendBroadcast(new Intent("com.vellelix.cleanmyphone.EnableKeyguard"));	    	
	    }	    
	}
	
	public static boolean isSmartLockEnable(Context context)
	{
	    DebugLog.logDebug(TAG, "isSmartLockEnable");
		return PreferenceUtils.getBoolean(context, "SmartLockEnable", false);
	}
	
	public static void setNotificationEnable(Context context, boolean isEnable)
	{
	    DebugLog.logDebug(TAG, "setNotificationEnable: " + isEnable);
	    PreferenceUtils.putBoolean(context, "NotificationEnable", isEnable);
	}
	
	public static boolean isNotificationEnable(Context context)
	{
	    DebugLog.logDebug(TAG, "isNotificationEnable");
		// Notifications count as enabled until something stores false.
		return PreferenceUtils.getBoolean(context, "NotificationEnable", true);
	}	
	
	public static void setBatteryRemind(Context context, boolean isEnable)
	{
	    DebugLog.logDebug(TAG, "setBatteryRemind: " + isEnable);
		PreferenceUtils.putBoolean(context, "BatteryRemind", isEnable);
	}
	
	/**
	 * Reads the key that setChargingRemind below writes. The battery pair is setBatteryRemind
	 * above and isBatteryRemind further down, so each getter matches its setter by key string, not
	 * by position.
	 */
	public static boolean isChargingRemind(Context context)
	{
	    DebugLog.logDebug(TAG, "isChargingRemind");
		return PreferenceUtils.getBoolean(context, "ChargingRemind", true);
	}	
	
	public static void setChargingRemind(Context context, boolean isEnable)
	{
	    DebugLog.logDebug(TAG, "setChargingRemind: " + isEnable);
		PreferenceUtils.putBoolean(context, "ChargingRemind", isEnable);
	}
	
	public static boolean isBatteryRemind(Context context)
	{
	    DebugLog.logDebug(TAG, "isBatteryRemind");
		return PreferenceUtils.getBoolean(context, "BatteryRemind", true);
	}	
	
	public static void setJunkCleanRemind(Context context, boolean isEnable)
	{
	    DebugLog.logDebug(TAG, "setJunkCleanRemind: " + isEnable);
		PreferenceUtils.putBoolean(context, "JunkCleanRemind", isEnable);
	}
	
	public static boolean isJunkCleanRemind(Context context)
	{
	    DebugLog.logDebug(TAG, "isJunkCleanRemind");
		return PreferenceUtils.getBoolean(context, "JunkCleanRemind", true);
	}	
	
	public static void setMemoryRemind(Context context, boolean isEnable)
	{
	    DebugLog.logDebug(TAG, "setMemoryRemind: " + isEnable);
		PreferenceUtils.putBoolean(context, "MemoryRemind", isEnable);
	}
	
	public static boolean isMemoryRemind(Context context)
	{
	    DebugLog.logDebug(TAG, "isMemoryRemind");
		return PreferenceUtils.getBoolean(context, "MemoryRemind", true);
	}
	
	public static void setTempRemind(Context context, boolean isEnable)
	{
	    DebugLog.logDebug(TAG, "setTempRemind: " + isEnable);
		// Setter and getter share the literal key TemptureRemind. Changing it in only one of them
		// would make the getter always fall back to its default of true.
		PreferenceUtils.putBoolean(context, "TemptureRemind", isEnable);
	}
	
	public static boolean isTempRemind(Context context)
	{
	    DebugLog.logDebug(TAG, "isTempRemind");
		return PreferenceUtils.getBoolean(context, "TemptureRemind", true);
	}	
	
	public static void setPowerConnected(Context context, boolean isConnected)
	{
	    DebugLog.logDebug(TAG, "setPowerConnected: " + isConnected);
		PreferenceUtils.putBoolean(context, "PowerConnected", isConnected);
		// Losing power also clears Charging, so a stale charging state cannot outlive the
		// connection. Connecting does not set Charging; that is left to setCharging.
		if(!isConnected)
			setCharging(context, false);
	}
	
	public static boolean isPowerConnected(Context context)
	{
	    DebugLog.logDebug(TAG, "isPowerConnected");
		return PreferenceUtils.getBoolean(context, "PowerConnected", false);
	}
	
	public static void setCharging(Context context, boolean isCharging)
	{
	    DebugLog.logDebug(TAG, "setCharging: " + isCharging);
		PreferenceUtils.putBoolean(context, "Charging", isCharging);
	}
	
	public static boolean isCharging(Context context)
	{
	    DebugLog.logDebug(TAG, "isCharging");
		return PreferenceUtils.getBoolean(context, "Charging", false);
	}	
	
	public static void setUnlockBoostEnable(Context context, boolean isEnable)
	{
	    DebugLog.logDebug(TAG, "setUnlockBoostEnable: " + isEnable);
		PreferenceUtils.putBoolean(context, "UnlockBoostEnable", isEnable);
	}
	
	public static boolean isUnlockBoostEnable(Context context)
	{
	    DebugLog.logDebug(TAG, "isUnlockBoostEnable");
		return PreferenceUtils.getBoolean(context, "UnlockBoostEnable", true);
	}	
	
}
