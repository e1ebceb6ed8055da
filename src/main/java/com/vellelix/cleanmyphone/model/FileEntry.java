package com.vellelix.cleanmyphone.model;

/**
 * One entry of the cache lists: an app name and the file pattern that belongs to it.
 */
public class FileEntry {
    public String appName;
    public String fileName;
}
