/*
 * Static helpers for AES encryption and decryption of whole byte arrays. Neither entry point
 * throws; any failure comes back as null.
 */
package com.renvozo.library.analytics.sdk.codec.cipher;

import android.support.annotation.Nullable;

import com.renvozo.library.analytics.sdk.deviceinfo.RandomUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS#5 padding) over whole byte arrays.
 */
public final class AesCipher {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AesCipher() {
    }

    /**
     * A random 128-bit key as 32 hex digits.
     */
    public static String generateKey() {
        return RandomUtils.generate(32);
    }

    @Nullable
    public static byte[] encrypt(byte[] key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    @Nullable
    public static byte[] decrypt(byte[] key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * Each call gets its own Cipher, so no instance is shared between threads. Any exception
     * returns null. Under the JCE, AES accepts only 16-, 24- or 32-byte keys, so another key
     * length gives null, and so does decrypting data with bad padding or a wrong key.
     */
    private static byte[] run(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
