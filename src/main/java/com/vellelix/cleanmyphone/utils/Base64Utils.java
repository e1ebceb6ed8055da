/*
 * Thin wrappers over Android's Base64; decode also turns the decoded bytes into a UTF-8 string.
 */
package com.vellelix.cleanmyphone.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Utils {
    public static byte[] encode(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }

    public static String decode(byte[] data, int flags) {
        return new String(Base64.decode(data, flags), StandardCharsets.UTF_8);
    }
}
