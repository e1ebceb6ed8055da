package com.vellelix.cleanmyphone.model;

/**
 * One group header of the junk list. days holds the icon resource, interval the summed size and
 * message its text; enabled stays true while the group's scan runs, notify while every row of the
 * group is checked.
 */
public class ScanConfig {
    public String name;
    public int days;
    public long interval;
    public String message;
    public boolean enabled = true;
    public boolean notify = true;
}
