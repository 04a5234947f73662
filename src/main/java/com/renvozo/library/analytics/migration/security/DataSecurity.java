/*
 * Builds an upload packet: the payload is gzip-compressed, AES-encrypted with a fresh random key,
 * and that key is RSA-encrypted with the caller's public key. encodePacket signs the ciphertext
 * together with a timestamp and a PSK. It then lays out an 8-byte fixed header, a business header
 * carrying version, flags, the 8-byte app key, timestamp, signature and wrapped key, and finally
 * the ciphertext. Failures in compression, encryption, signing or app key length make it return
 * null.
 */
package com.renvozo.library.analytics.migration.security;

import android.util.Log;

import com.renvozo.library.analytics.sdk.codec.cipher.AesCipher;
import com.renvozo.library.analytics.sdk.codec.cipher.RsaCipher;
import com.renvozo.library.analytics.sdk.deviceinfo.RandomUtils;
import com.renvozo.library.analytics.sdk.deviceinfo.SignUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPOutputStream;

public class DataSecurity {

    /**
     * Returns -1 for any character outside 0–9 and A–F; hexToBytes upper-cases first, so
     * lower-case hex is accepted.
     */
    private static byte hexCharToByte(char c) {
        String Digital = "0123456789ABCDEF";
        return (byte) Digital.indexOf(c);
    }

    /**
     * 生成随机密钥
     *
     * @return 密钥字节
     */
    private static byte[] randomKeyBytes() {
        // 密钥
        String aesKey = randomHexString();
        // 转换为字节
        return hexToBytes(aesKey);
    }

    /**
     * 生成固定网络包头
     *
     * @param dataSize    数据区长度
     * @param headerSize  包头区长度
     * @return 返回固定网络包头
     */
    private static byte[] buildFixedHeader(int dataSize, int headerSize) {
        // 8 bytes: two single bytes of 1, the total length as an int and the header length as a
        // short.
        ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[8]);
        byteBuffer.put((byte) 1);
        byteBuffer.put((byte) 1);
        // Total packet length: ciphertext plus business header plus these 8 bytes. Example: 100
        // ciphertext bytes and header_length 296 give 404.
        byteBuffer.putInt(dataSize + headerSize + 4 + 4);
        // Counts everything before the ciphertext; with header_length 296 this is 304.
        byteBuffer.putShort((short) (headerSize + 4 + 4));
        return byteBuffer.array();
    }

    /**
     * 生成业务包头
     *
     * @param bizHeaderSize 业务包头长度
     * @param version       数据格式版本号
     * @param properties    包头属性
     * @param appKey        业务appKey
     * @param timeStamp     时间戳（毫秒）
     * @param bizHeaderSign 签名
     * @param headerData    头部信息
     * @return 返回请求包头
     */
    private static byte[] buildPacketHeader(int bizHeaderSize, short version,
                                            byte properties, String appKey,
                                            long timeStamp,
                                            byte[] bizHeaderSign,
                                            byte[] headerData) {
        // Layout: version(2), properties(1), 44(1), two reserved bytes, short 0, appKey(8),
        // timestamp(8), MD5 signature(16), 40 bytes in all, then headerData.
        byte[] byteArray = new byte[bizHeaderSize];
        ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
        byteBuffer.putShort(version);
        //-------------------------2--------------------
        byteBuffer.put(properties);
        byteBuffer.put((byte) 44);
        byteBuffer.put((byte) 0); //保留区
        byteBuffer.put((byte) 0); //保留区
        byteBuffer.putShort((short) 0);
        //------------------------8---------------------
        byte[] app_key = hexToBytes(appKey);
        // An app key that does not decode to exactly 8 bytes makes the header, and so the whole
        // packet, null.
        if (app_key.length != 8) {
            Log.e("AnalyticsDataSecurity", "Failed call generateHeader, appKey hex byte len:" + app_key.length);
            return null;
        }
        byteBuffer.put(app_key);

        //------------------------8----------------------
        byteBuffer.putLong(timeStamp);
        //------------------------16---------------------
        byteBuffer.put(bizHeaderSign);
        //------------------------header_length----------------
        byteBuffer.put(headerData);
        return byteArray;
    }

    /**
     * Digests the timestamp (8 bytes, big-endian), the ciphertext and the PSK bytes in the
     * platform default charset; encodePacket writes the same timestamp into the header.
     */
    private static byte[] buildSignature(long timeStamp, byte[] data, String psk) {
        byte[] pskBytes = psk.getBytes();
        ByteBuffer byteBuffer = ByteBuffer.allocate(8 + data.length + pskBytes.length);
        byteBuffer.putLong(timeStamp);
        byteBuffer.put(data);
        byteBuffer.put(pskBytes);
        return SignUtil.digest(byteBuffer.array());
    }

    private static byte[] hexToBytes(String hex) {
        String hexString = hex.toUpperCase();
        // A trailing odd character is dropped. Example: "1aF" becomes "1AF", which yields the
        // single byte 0x1A.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 加密数据
     *
     * @param appKey    业务appKey
     * @param psk       业务安全PSK
     * @param publicKey 公钥
     * @param version   数据格式版本号
     * @param property  包头属性
     * @param data      待加密数据
     * @return 返回加密后的数据
     */
    public static byte[] encodePacket(String appKey, String psk, String publicKey, short version,
                                      int property,
                                      byte[] data) {
        //使用Gzip压缩数据
        byte[] gzipData = gzipCompress(data);
        if (gzipData == null) {
            return null;
        }

        //加密数据
        byte[] aesKey = randomKeyBytes();
        // A new key is generated on each call, so no key is shared between packets.
        byte[] encData = AesCipher.encrypt(aesKey, gzipData);
        if (encData == null) {
            return null;
        }

        //使用公钥加密密钥
        byte[] sharedKeyBytes;
        try {
            // Only the AES key is RSA-encrypted; its encrypted length sets the variable part of
            // the business header.
            sharedKeyBytes = RsaCipher.encryptByPublicKey(publicKey, aesKey);
        } catch (Exception e) {
            return null;
        }

        //生成包头
        int header_length = 4 + 4 + 32 + sharedKeyBytes.length;
        byte[] fixedHeader = buildFixedHeader(encData.length, header_length);

        //生成业务包头
        long nowTimeStamp = System.currentTimeMillis();
        byte[] bizHeaderSign = buildSignature(nowTimeStamp, encData, psk);
        if (bizHeaderSign == null) {
            Log.e("AnalyticsDataSecurity", "bizHeaderSign is null");
            return null;
        }
        byte[] packetHeader = buildPacketHeader(header_length, version, (byte) property, appKey,
                nowTimeStamp, bizHeaderSign, sharedKeyBytes);
        if (packetHeader == null) {
            return null;
        }
        // Order is fixed header, business header, ciphertext.
        return concatBytes(fixedHeader, packetHeader, encData);
    }

    private static byte[] gzipCompress(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // finish must run before toByteArray, or the output would lack the final compressed
            // block and trailer.
            gzip.finish();
            return out.toByteArray();
        } catch (Exception e) {
            Log.e("AnalyticsDataSecurity", "Failed processGzip:" + e.getMessage());
        }
        return null;
    }

    private static byte[] concatBytes(byte[] header, byte[] bizHeader, byte[] body) {
        // Sized to the exact sum, so the three puts fill the array with no slack.
        byte[] allBytes = new byte[header.length + bizHeader.length + body.length];
        ByteBuffer byteBuffer = ByteBuffer.wrap(allBytes);
        byteBuffer.put(header);
        byteBuffer.put(bizHeader);
        byteBuffer.put(body);
        return allBytes;
    }

    /**
     * 获取hex随机码
     */
    private static String randomHexString() {
        return RandomUtils.generate(32);
    }
}
