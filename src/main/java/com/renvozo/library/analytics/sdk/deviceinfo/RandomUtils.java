/*
 * Generates random lower-case hex strings from one SecureRandom shared by all callers.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

import java.security.SecureRandom;

public final class RandomUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    /**
     * A random string of lower-case hex digits of the given length.
     */
    public static String generate(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character carries 4 random bits, one of 0-9 or a-f. A length of 0 gives "", and
            // a negative length throws from the StringBuilder constructor.
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return sb.toString();
    }
}
