package com.vellelix.cleanmyphone.model;

/**
 * One drawer row: its title and, in count, its icon resource.
 */
public class CountRecord {
    public String name;
    public int count;
}
