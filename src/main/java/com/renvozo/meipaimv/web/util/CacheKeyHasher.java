/*
 * Turns an arbitrary string key into a short token usable as a file name by taking its MD5 digest
 * and writing it in base 36.
 */
package com.renvozo.meipaimv.web.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheKeyHasher {
    private byte[] md5(byte[] data) {
        byte[] hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            WebLog.logError(e.getMessage());
        }
        return hash;
    }

    public String hash(String keyString) {
        // getBytes uses the platform default charset; BigInteger then reads the 16 digest bytes as
        // signed two's complement and abs makes the value non-negative, so the base-36 text has
        // only 0-9 and a-z, no minus sign, and at most 25 characters.
        byte[] keyBytes = md5(keyString.getBytes());
        // 强制为正数
        BigInteger bi = new BigInteger(keyBytes).abs();
        // 以 36 进制表示
        return bi.toString(36);
    }
}
