package com.vellelix.cleanmyphone.model;

import android.graphics.drawable.Drawable;

/**
 * One app row of the process whitelist. Sorts by the label shown.
 */
public class WhiteProcess implements Comparable<WhiteProcess> {
    public String packageName;
    public String label;
    public Drawable icon;
    public boolean checked;
    public boolean system;

    @Override
    public int compareTo(WhiteProcess another) {
        return String.valueOf(label).compareToIgnoreCase(String.valueOf(another.label));
    }
}
