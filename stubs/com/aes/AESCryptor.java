// Stand-in for the native AES cryptor. Its key lives in a native library that is not here, so it
// refuses every call.
package com.aes;

public class AESCryptor {
    public static byte[] crypt(byte[] data, long time, int mode) {
        throw new UnsupportedOperationException("AESCryptor: the native key is not available");
    }
}
