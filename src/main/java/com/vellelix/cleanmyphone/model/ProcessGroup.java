package com.vellelix.cleanmyphone.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;


/**
 * One row of the junk list: a cache, APK, junk file set, residual folder or app process. Rows
 * start checked; the scans uncheck the ones the user ignored. Sorts largest size first.
 */
public class ProcessGroup implements Comparable<ProcessGroup> {
    public String name;
    public String packageName;
    public String sizeText;
    public String versionName;
    public String apkPath;
    public Drawable icon;
    public int iconRes;
    public int versionCode;
    public long size;
    public boolean checked = true;
    public boolean expanded;
    public boolean builtIn;
    public ArrayList<String> paths = new ArrayList<String>();
    public ArrayList<Integer> pids = new ArrayList<Integer>();
    public ArrayList<FileItem> items = new ArrayList<FileItem>();

    @Override
    public int compareTo(ProcessGroup another) {
        return Long.compare(another.size, size);
    }
}
