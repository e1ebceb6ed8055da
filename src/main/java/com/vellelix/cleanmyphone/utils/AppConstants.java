/*
 * Defines app-wide constants: broadcast action names, a permission name, two boolean flags and
 * storage paths for an image cache. Every value is fixed except the paths, which are built once
 * when the class is first loaded.
 */
package com.vellelix.cleanmyphone.utils;

import android.os.Environment;

public class AppConstants {
    
    public static final String END_APP_SUCCESS_RECEIVER_ACTION = "cleanmyphone_end_app_success_receiver";
    
    public static final String FORCE_STOP_OVER_ACTION = "cleanmyphone_force_stop_over";
    
    public static final String FORCE_STOP_OVER_START_ANIM_ACTION = "cleanmyphone_force_stop_over_startAnim";
    
    public static final String BATTERY_PROTECTOR_UPDATE_ACTION = "ACTION_UPDATE_BATTERY_PROTECTOR_cleanmyphone";
    
    public static final String LOCKER_MESSAGE_UPDATE_ACTION = "ACTION_UPDATE_LOCKER_MESSAGE_cleanmyphone";
    
    public static final String LOCKER_MESSAGE_COUNT_UPDATE_ACTION = "ACTION_UPDATE_LOCKER_MESSAGE_COUNT_cleanmyphone";
    
    /**
     * Both flags are compile-time constants set to false, so any block that tests either one is
     * never run.
     */
    public static final boolean FEATURE_FLAG_1 = false;
    
    public static final boolean FEATURE_FLAG_2 = false;      

    public static final String DISABLE_KEYGUARD_ACTION = "com.vellelix.cleanmyphone.DisableKeyguard";
    public static final String ENABLE_KEYGUARD_ACTION = "com.vellelix.cleanmyphone.EnableKeyguard";

    /** A signature permission: only this app may send or receive the broadcasts it guards. */
    public static final String INTERNAL_BROADCAST_PERMISSION = "com.vellelix.cleanmyphone.permission.INTERNAL_BROADCAST";
    
    /**
     * Read from external storage once at class load. Every path below extends this one and already
     * ends in a slash.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cleanmyphone1/";
    
    public static final String IMAGE_CACHE_DIR = ROOT_DIR + "imagecache/";
    
    /**
     * A .nomedia file tells the Android media scanner to skip the folder that holds it.
     */
    public static final String NOMEDIA_FILE = IMAGE_CACHE_DIR + ".nomedia";
    
}
