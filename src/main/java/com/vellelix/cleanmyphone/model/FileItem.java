package com.vellelix.cleanmyphone.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;


/**
 * One cache entry of an app: its paths and size; version holds the size text, versionCode the
 * icon resource. Sorts largest size first.
 */
public class FileItem implements Comparable<FileItem> {
    public String name;
    public String packageName;
    public String path;
    public String version;
    public int versionCode;
    public Drawable icon;
    public long size;
    public ArrayList<String> paths = new ArrayList<String>();

    @Override
    public int compareTo(FileItem another) {
        return Long.compare(another.size, size);
    }
}
