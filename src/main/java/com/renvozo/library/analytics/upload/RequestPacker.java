/*
 * Wraps a raw batch into an upload packet. The data is gzip-compressed and then AES-encrypted with
 * a key generated once per instance. The packet is signed with a digest over time, ciphertext and
 * a secret, and preceded by a header carrying the AES key encrypted with an RSA public key. pack
 * runs these steps in order and returns null if any of them fails; the packet is an 8-byte prefix,
 * then the header, then the ciphertext.
 */
package com.renvozo.library.analytics.upload;

import android.support.annotation.Nullable;

import com.renvozo.library.analytics.sdk.codec.cipher.AesCipher;
import com.renvozo.library.analytics.sdk.codec.cipher.RsaCipher;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.deviceinfo.HexUtil;
import com.renvozo.library.analytics.sdk.deviceinfo.SignUtil;
import com.renvozo.library.analytics.sdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPOutputStream;

class RequestPacker {

    private final String appKey;
    private final String appSign;
    private final short productId;
    private final byte protocolType;
    private final String signKey;

    /**
     * Random AES key made once per instance, so every packet from this packer uses the same key;
     * buildHeader sends it RSA-encrypted.
     */
    private final byte[] encryptedKey;

    RequestPacker(AnalyticsContext context) {
        encryptedKey = HexUtil.hexToBytes(AesCipher.generateKey());
        appKey = context.getAppKey();
        appSign = context.getRsaKey();
        productId = context.getEtVersion();
        signKey = context.getAppPassword();
        protocolType = context.getSdkVersion();
    }

    @Nullable
    private static byte[] buildHeader(byte protocolType, short productId, String appKey, String appSign, byte[] encryptedKey, long time, byte[] bodySign) {
        byte[] internalKey;
        try {
            internalKey = RsaCipher.encryptByPublicKey(appSign, encryptedKey);
        } catch (Exception e) {
            Logger.error("DataSecurity", "Failed call generateHeader, RsaCipher.encryptByPublicKey:" + e.getMessage());
            return null;
        }

        byte protocol = 44;
        // fixed fields and body sign take 40 bytes
        byte[] result = new byte[internalKey.length + 40];
        ByteBuffer buffer = ByteBuffer.wrap(result);
        // The fixed fields are productId, protocolType, the constant 44, a reserved int, the
        // 8-byte app key and the time: 2+1+1+4+8+8 = 24 bytes, which leaves 16 of the 40 for
        // bodySign.
        buffer.putShort(productId);
        buffer.put(protocolType);
        buffer.put(protocol);
        buffer.putInt(0); //reserve
        byte[] appKeyBytes = HexUtil.hexToBytes(appKey);
        // The app key must decode from hex to exactly 8 bytes, or no header is built.
        if (appKeyBytes.length != 8) {
            Logger.error("DataSecurity", "Failed call generateHeader, appKey hex byte len:" + appKeyBytes.length);
            return null;
        }
        buffer.put(appKeyBytes);
        buffer.putLong(time);
        buffer.put(bodySign);
        buffer.put(internalKey);
        return result;
    }

    /**
     * As pack calls it, the first argument is the whole packet length and the second is the prefix
     * plus header length. A 168-byte header and 1000 bytes of ciphertext give 1176 and 176.
     */
    private static byte[] buildPrefix(int headerLen, short dataLen) {
        byte flags = 0x01;
        byte type = 0x03;
        byte[] result = new byte[1 + 1 + 4 + 2];
        ByteBuffer buffer = ByteBuffer.wrap(result);
        buffer.put(flags);
        buffer.put(type);
        buffer.putInt(headerLen);
        buffer.putShort(dataLen);
        return result;
    }

    /**
     * Digests time, ciphertext and secret in that order; pack puts the same time value into the
     * header.
     */
    private byte[] buildBodySign(byte[] data, long time, String signKey) {
        byte[] secret = signKey.getBytes();
        ByteBuffer buffer = ByteBuffer.allocate(8 + data.length + secret.length);
        buffer.putLong(time);
        buffer.put(data);
        buffer.put(secret);
        return SignUtil.digest(buffer.array());
    }

    private byte[] gzipCompress(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // finish writes the gzip trailer, so the bytes read after it form a complete stream.
            gzip.finish();
            return out.toByteArray();
        } catch (Exception e) {
            Logger.error("DataSecurity", "Failed processGzip:" + e.getMessage());
            return null;
        }
    }

    @Nullable
    private byte[] encryptAes(byte[] data) {
        return AesCipher.encrypt(encryptedKey, data);
    }

    byte[] pack(byte[] data) {
        byte[] zipData = gzipCompress(data);
        if (zipData == null) {
            Logger.error("DataSecurity", "Failed call processGzip, data isnull.");
            return null;
        }

        byte[] aesData = encryptAes(zipData);
        if (aesData == null) {
            Logger.error("DataSecurity", "Failed call encryptWithAes, data isnull.");
            return null;
        }

        long time = System.currentTimeMillis();
        byte[] bodySign = buildBodySign(aesData, time, signKey);
        if (bodySign == null) {
            Logger.error("DataSecurity", "Failed call buildRequestData, bodySign isnull.");
            return null;
        }

        byte[] header = buildHeader(protocolType, productId, appKey, appSign, encryptedKey, time, bodySign);
        if (header == null) {
            Logger.error("DataSecurity", "Failed call buildRequestData, header isnull.");
            return null;
        }

        // Length of the prefix; adding the header length to it gives the offset where the
        // ciphertext starts.
        final short TYPE_LEN = 8;
        short headerLen = (short) header.length;
        int totalLen = TYPE_LEN + headerLen + aesData.length;
        byte[] prefix = buildPrefix(totalLen, (short) (TYPE_LEN + headerLen));

        byte[] result = new byte[totalLen];
        ByteBuffer buffer = ByteBuffer.wrap(result);
        buffer.put(prefix);
        buffer.put(header);
        buffer.put(aesData);
        return result;
    }
}
