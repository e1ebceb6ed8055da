package com.vellelix.cleanmyphone.model;

/**
 * One group header of the junk list: its name, icon resource, summed size and size text;
 * scanning stays true while the group's scan runs, allChecked while every row of the group is
 * checked.
 */
public class ScanConfig {
    public String name;
    public int iconRes;
    public long size;
    public String sizeText;
    public boolean scanning = true;
    public boolean allChecked = true;
}
