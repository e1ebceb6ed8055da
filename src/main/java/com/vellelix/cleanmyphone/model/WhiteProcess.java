package com.vellelix.cleanmyphone.model;

import android.graphics.drawable.Drawable;

/**
 * One app row of the process whitelist: name holds the package, packageName the label shown.
 * Sorts by the label shown.
 */
public class WhiteProcess implements Comparable<WhiteProcess> {
    public String name;
    public String packageName;
    public Drawable icon;
    public boolean checked;
    public boolean system;

    @Override
    public int compareTo(WhiteProcess another) {
        return String.valueOf(packageName).compareToIgnoreCase(String.valueOf(another.packageName));
    }
}
