package com.vellelix.cleanmyphone.model;

/**
 * One reminder row of the settings: its title and description (string resources) and its switch;
 * showArrow and showNewBadge mark the whitelist rows.
 */
public class ScanOptions {
    public int titleRes;
    public int descriptionRes;
    public boolean checked;
    public boolean showArrow;
    public boolean showNewBadge;
}
