/*
 * A pair of strings in two public fields, with no behaviour.
 */
package com.vellelix.cleanmyphone.model;

public class KeyValue {
    public String key;
    public String value;
}
