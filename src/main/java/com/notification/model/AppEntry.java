/*
 * Holds one installed app with its label, package, icon and selection state. Sorting puts
 * unselected entries first and orders each group by label.
 */
package com.notification.model;

import android.graphics.drawable.Drawable;

public class AppEntry implements Comparable {

    public String label;
    public String packageName;
    public Drawable icon;
    public boolean selected;

    // Unselected entries first, then by label
    public int compareBySelectionAndName(AppEntry appEntry) {
        if (this.selected) {
            return !appEntry.selected ? 1 : this.label.compareTo(appEntry.label);
        } else {
            return appEntry.selected ? -1 : this.label.compareTo(appEntry.label);
        }
    }

    /**
     * The raw Comparable casts its argument, so comparing with anything but an AppEntry throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareBySelectionAndName((AppEntry) o);
    }
}
