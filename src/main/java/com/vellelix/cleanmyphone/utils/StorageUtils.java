/*
 * Returns storage mount paths: the primary external storage directory, and the volume list from
 * the system StorageManager. getSdCardPath takes the second entry of that list.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Returns null when the volume list could not be read or holds only one path; otherwise it
     * returns the entry at index 1.
     */
    public static String getSdCardPath(Context context) {
        String[] paths = getVolumePaths(context);
        if (paths != null && paths.length > 1) {
            return paths[1];
        }
        return null;
    }

    /**
     * getVolumePaths is looked up by name at run time. If it does not exist or the call throws,
     * the error is printed and null is returned.
     */
    public static String[] getVolumePaths(Context context) {

        StorageManager mStorageManager = null;
        Method mMethodGetPaths = null;

        String[] paths = null;

        // get the reflection object instance
        mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Class<?> volumesPathsClass = mStorageManager.getClass();
        try {
            mMethodGetPaths = volumesPathsClass.getMethod("getVolumePaths");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // invoke the function getVolumePaths now
        try {
            paths = (mMethodGetPaths != null) ? (String[]) mMethodGetPaths.invoke(mStorageManager) : null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return paths;
    }
}
