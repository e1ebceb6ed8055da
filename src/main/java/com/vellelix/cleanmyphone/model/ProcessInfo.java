package com.vellelix.cleanmyphone.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;


/**
 * One running app, with the pids of its processes and services and their summed memory. Sorts
 * largest memory first.
 */
public class ProcessInfo implements Comparable<ProcessInfo> {
    public String name;
    public String packageName;
    public String sizeText;
    public Drawable icon;
    public int iconRes;
    public long memory;
    public ArrayList<Integer> pids = new ArrayList<Integer>();
    public boolean checked;
    public boolean running;
    public boolean system;

    @Override
    public int compareTo(ProcessInfo another) {
        return Long.compare(another.memory, memory);
    }
}
