/*
 * Holds a fixed string constant and an init(Context) method whose body is empty.
 */
package com.vellelix.cleanmyphone.utils;

import android.content.Context;

public class ConfigHolder {

    public static final String CONFIG_VALUE = "kRw4pGwAYzyHy5dsM6cgz8";

    public static void init(Context context)
    {
    }
}
