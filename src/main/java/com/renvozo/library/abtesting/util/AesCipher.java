/*
 * An adapter over the analytics AES cipher that switches the argument order to (data, key) and
 * turns a null result into IllegalArgumentException; decrypt also decodes the plaintext as UTF-8.
 */
package com.renvozo.library.abtesting.util;

import java.nio.charset.Charset;

/**
 * The A/B packets' AES: the same cipher as the analytics upload, in (data, key) order.
 */
public final class AesCipher {

    private AesCipher() {
    }

    public static byte[] encrypt(byte[] message, byte[] key) {
        // The analytics cipher takes the key first.
        byte[] result = com.renvozo.library.analytics.sdk.codec.cipher.AesCipher.encrypt(key, message);
        if (result == null) {
            throw new IllegalArgumentException("AES encrypt failed");
        }
        return result;
    }

    public static String decrypt(byte[] content, byte[] key) {
        byte[] plain = com.renvozo.library.analytics.sdk.codec.cipher.AesCipher.decrypt(key, content);
        if (plain == null) {
            throw new IllegalArgumentException("AES decrypt failed");
        }
        return new String(plain, Charset.forName("UTF-8"));
    }
}
