/*
 * Hashes a text's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex digits.
 */
package com.renvozo.library.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Integrity tags for data the app writes (the MD5 of the text, in hex).
 */
public final class SignUtils {

    private SignUtils() {
    }

    public static String sign(String text) {
        try {
            // String.valueOf turns a null text into the word null, so null is signed like that
            // string instead of failing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x formats a negative byte as unsigned and zero-padded, so -1 becomes ff and
                // 10 becomes 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
