/*
 * Wraps the MD5 MessageDigest in one call that returns null instead of throwing a checked
 * exception.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignUtil {

    private SignUtil() {
    }

    /**
     * The 16-byte MD5 digest that the request header holds as its body sign; null if MD5 is missing.
     */
    public static byte[] digest(byte[] data) {
        try {
            // A fresh MessageDigest is taken on each call, so concurrent callers share no digest
            // state.
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
