package com.vellelix.cleanmyphone.model;

/**
 * One reminder row of the settings: minCount is its title, maxCount its description (string
 * resources), includeSystem its switch; includeCache and includeApk mark the whitelist rows.
 */
public class ScanOptions {
    public int minCount;
    public int maxCount;
    public boolean includeSystem;
    public boolean includeCache;
    public boolean includeApk;
}
