/*
 * A package name with its icon and a size, held as plain public fields.
 */
package com.vellelix.cleanmyphone.model;

import android.graphics.drawable.Drawable;

public class AdItem {
    public String packageName;
    public Drawable icon;
    public long size;
}
