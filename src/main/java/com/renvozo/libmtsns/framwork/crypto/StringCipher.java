/*
 * A static-only holder of the cipher entry point; the private constructor blocks instantiation,
 * and callers pass a value and a flag choosing encode or decode.
 */
package com.renvozo.libmtsns.framwork.crypto;

/**
 * The code keeps the WeChat app secret hidden from a reader and decodes it here. That decoding is
 * not written in this build (DEVELOPERS.md), and no secret ships in its place: every value reads
 * as absent, so the access-token exchange goes out without a secret and the server refuses it.
 */
public final class StringCipher {

    private StringCipher() {
    }

    public static String cipher(String value, boolean encode) {
        return null;
    }
}
