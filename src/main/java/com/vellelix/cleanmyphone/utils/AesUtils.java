/*
 * Thin wrappers that pass data through AESCryptor.crypt, with the current time as the second
 * argument and a last argument of 1 on the encrypt side and 0 on the decrypt side. The string
 * forms add Base64Utils on the way in and out. Every method catches any exception, prints it and
 * returns null.
 */
package com.vellelix.cleanmyphone.utils;

import com.aes.AESCryptor;

public class AesUtils {

    public static byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0};

    public static String encryptString(String signature) {
        String data = null;
        try {
            // The string's bytes use the platform default charset before Base64Utils.encode; the
            // crypt result is read back as UTF-8.
            byte[] e = AESCryptor.crypt(Base64Utils.encode(signature.getBytes(), 0), System.currentTimeMillis(), 1);
            data = new String(e, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;

    }

    public static byte[] encryptBytes(byte[] source) {
        byte[] data = null;
        try {

            data = AESCryptor.crypt(source, System.currentTimeMillis(), 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static String decryptString(String encrypted) {
        String sign = null;
        try {
            // Reverses encryptString's order: crypt runs first, then Base64Utils.decode turns the
            // bytes back into a string.
            byte[] src = AESCryptor.crypt(encrypted.getBytes(), System.currentTimeMillis(), 0);
            String cc = Base64Utils.decode(src, 0);
            sign = cc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    public static byte[] decryptBytes(byte[] source) {
        byte[] data = null;
        try {
            data = AESCryptor.crypt(source, System.currentTimeMillis(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}
