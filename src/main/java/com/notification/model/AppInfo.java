/*
 * Holds an app's label, icon and a count for display.
 */
package com.notification.model;

import android.graphics.drawable.Drawable;

public class AppInfo {

    public String label;
    public Drawable icon;
    public int count;
}
