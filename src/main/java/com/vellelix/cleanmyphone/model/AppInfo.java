package com.vellelix.cleanmyphone.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app or APK, with its sizes, date and label.
 */
public class AppInfo {
    public String name;
    public String appName;
    public String label;
    public String packageName;
    public String versionName;
    public String sourceDir;
    public Drawable icon;
    public long codeSize;
    public long dataSize;
    public long cacheSize;
    public long totalSize;
    public long lastModified;
    public String sizeText;
    public String dateText;
    public boolean checked;
}
