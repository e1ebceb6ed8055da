package com.vellelix.cleanmyphone.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;


/**
 * One cache entry of an app: its paths, size, size text and icon resource. Sorts largest size
 * first.
 */
public class FileItem implements Comparable<FileItem> {
    public String name;
    public String packageName;
    public String path;
    public String sizeText;
    public int iconRes;
    public Drawable icon;
    public long size;
    public ArrayList<String> paths = new ArrayList<String>();

    @Override
    public int compareTo(FileItem another) {
        return Long.compare(another.size, size);
    }
}
