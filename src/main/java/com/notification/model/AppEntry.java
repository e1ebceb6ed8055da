package com.notification.model;

import android.graphics.drawable.Drawable;

public class AppEntry implements Comparable {

    public String packageName;
    public String label;
    public Drawable icon;
    public boolean selected;

    // Unselected entries first, then by package name
    public int compareBySelectionAndName(AppEntry appEntry) {
        if (this.selected) {
            return !appEntry.selected ? 1 : this.packageName.compareTo(appEntry.packageName);
        } else {
            return appEntry.selected ? -1 : this.packageName.compareTo(appEntry.packageName);
        }
    }

    @Override
    public int compareTo(Object o) {
        return compareBySelectionAndName((AppEntry) o);
    }
}
