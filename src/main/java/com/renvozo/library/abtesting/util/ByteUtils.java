/*
 * Static conversions used to build A/B packets: hex strings to and from bytes, ints to and from
 * byte arrays in either byte order, and concatenation.
 */
package com.renvozo.library.abtesting.util;

import java.io.ByteArrayOutputStream;

/**
 * Byte helpers of the A/B packets. The boolean flag selects big-endian (network) order when true.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static byte[] hexStringToBytes(String hex) {
        // An odd-length string loses its last digit, and a non-hex pair throws
        // NumberFormatException; for example, "0aFF" gives {0x0A, (byte) 0xFF}.
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] intToBytes(int value, boolean bigEndian) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // For example, 0x01020304 gives 01 02 03 04 big-endian and 04 03 02 01 little-endian;
            // the cast keeps only the low 8 bits.
            int shift = bigEndian ? (3 - i) * 8 : i * 8;
            bytes[i] = (byte) (value >> shift);
        }
        return bytes;
    }

    /**
     * Reads up to 4 bytes as an unsigned number.
     */
    public static int bytesToInt(byte[] bytes, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            // The mask makes each byte unsigned, so {0x01, 0x02} gives 258 big-endian and 513
            // little-endian. A 4-byte value with its top bit set comes out negative, and longer
            // arrays keep only the last four bytes shifted in.
            int b = bytes[bigEndian ? i : bytes.length - 1 - i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    public static String bytesToHex(byte[] bytes, boolean upperCase) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two lowercase digits; for example, -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return upperCase ? sb.toString().toUpperCase() : sb.toString();
    }

    public static byte[] concatBytes(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
