/*
 * Reads ad and lock-screen switches from preferences, each with its own default, and turns the
 * stored ints into booleans or mode numbers. getLockUiMode is the only method that writes back; it
 * settles a stored "random" mode once.
 */
package com.vellelix.cleanmyphone.ads;

import android.content.Context;

import com.vellelix.cleanmyphone.utils.PreferenceUtils;

import java.util.Random;

public class AdSettings {
    public static final String TAG = "CludConfigUtils";

    public static boolean isAdClickAreaEnabled(Context context){
        // Enabled only when the stored value is exactly 1; the default 0 means off.
        int value = PreferenceUtils.getInt(context, "ad_click_area_config", 0);
        return value == 1;
    }

    public static boolean isAppWallEnabled(Context context){
        // Any value other than 0 enables it, including the default 2.
        int value = PreferenceUtils.getInt(context, "app_wall_config", 2);
        return value != 0;
    }

    /**
     * Mode 1 means "pick randomly": a random choice between 2 and 3 is stored
     * so later calls return the same mode.
     */
    public static int getLockUiMode(Context context){
        int value = PreferenceUtils.getInt(context, "lock_ui_config", 3);
        if(value==1){
            // Even draws give mode 2 and odd draws give mode 3, roughly an even split.
            int ramdom = new Random().nextInt(10000000);
            if(ramdom%2==0){
                value = 2;
            }else{
                value = 3;
            }
            PreferenceUtils.putInt(context, "lock_ui_config", value);
        }

        return value;
    }

    public static boolean isLockChargingEnabled(Context context){
        // The mapping is inverted: 0, which is also the default, means enabled, and any other
        // value disables.
        int value = PreferenceUtils.getInt(context, "lock_charging_config", 0);
        return value == 0;
    }

    public static int getOutsideAdConfig(Context context){
        return PreferenceUtils.getInt(context, "outside_ad_config", 1);
    }

    public static int getOutsideAdRandom(Context context) {
        return PreferenceUtils.getInt(context, "outside_ad_random", 0);
    }

    public static boolean isUninstallAdEnabled(Context context) {
        // Both install-related flags default to true when nothing is stored.
        return PreferenceUtils.getBoolean(context, "uninstall_ad_config", true);
    }

    public static boolean isInstallAdEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, "install_ad_config", true);
    }

}
