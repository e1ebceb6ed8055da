/*
 * Reads device facts from system services: the display size in pixels, the telephony device id and
 * the ANDROID_ID secure setting.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfo {
    
    /**
     * Width in physical pixels, not dp, taken from the default display's DisplayMetrics; it
     * follows the current orientation, so it swaps with the height on rotation.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
    
    /**
     * Requires the READ_PHONE_STATE permission, without which the platform throws
     * SecurityException.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = 
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Read from Settings.Secure, which needs no runtime permission for this key.
     */
    public static String getAndroidId(Context context) {
       return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
    }
}
