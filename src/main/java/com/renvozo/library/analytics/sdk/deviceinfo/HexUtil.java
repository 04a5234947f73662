/*
 * Converts between byte arrays and lower-case hex text, two characters per byte.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

public final class HexUtil {

    private HexUtil() {
    }

    public static byte[] hexToBytes(String hex) {
        // A trailing odd character is dropped, so "abc" gives the single byte 0xab; a non-hex pair
        // throws NumberFormatException.
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first. The masks remove sign extension, so the byte -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
