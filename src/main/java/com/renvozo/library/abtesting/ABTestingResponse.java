/*
 * Decodes the binary AB reply: a 4-byte length, a 2-byte status code, then an AES-encrypted body.
 * It decrypts the body with the configured hex AES key. Only status 1 with a length equal to the
 * real byte count produces content; every other case logs the reason and leaves content null.
 */
package com.renvozo.library.abtesting;

import com.renvozo.library.abtesting.util.AesCipher;
import com.renvozo.library.abtesting.util.ByteUtils;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;

class ABTestingResponse {

    /**
     * Stays null unless the body was decrypted; the manager treats null as empty through
     * TextUtils.isEmpty.
     */
    private String content;
    private int packageLength;
    private int statusCode;

    ABTestingResponse(byte[] response) {
        // Shorter than the 6 header bytes: the fields stay at their defaults and getContent
        // returns null.
        if (response == null || response.length < 6) {
            ABLog.error(TAG, "ABTesting response is illegal");
            return;
        }

        final int packageLengthdBytes = 4;
        final int statusCodeBytes = 2;

        // 分包长度
        final byte[] packageLengthBuff = new byte[packageLengthdBytes];
        System.arraycopy(response, 0, packageLengthBuff, 0, packageLengthdBytes);
        // packageLength counts the whole reply, header included.
        packageLength = ByteUtils.bytesToInt(packageLengthBuff, true);

        // 应答码
        byte[] statusCodeBuff = new byte[statusCodeBytes];
        System.arraycopy(response, packageLengthdBytes, statusCodeBuff, 0, statusCodeBytes);
        statusCode = ByteUtils.bytesToInt(statusCodeBuff, true);

        if (ABTestingManager.isEnabled()) {
            ABLog.debug(TAG, ByteUtils.bytesToHex(response, true));
            ABLog.debug(TAG, "packageLen=" + packageLength + ", statusCode=" + statusCode);
        }

        // Status 1 means success. Example: a 38-byte reply with packageLength 38 gives contentLen
        // 38 - 4 - 2 = 32 bytes to decrypt.
        if (statusCode == 1) {
            int contentLen = packageLength - packageLengthdBytes - statusCodeBytes;
            // A declared length that differs from the bytes received leaves content null.
            if (packageLength != response.length) {
                ABLog.debug(TAG, "ABTesting data is null");
            } else {
                byte[] contentBuff = new byte[contentLen];
                System.arraycopy(response, packageLengthdBytes + statusCodeBytes, contentBuff, 0, contentLen);
                try {
                    AnalyticsContext logicContext = AnalyticsContext.getInstance();
                    String secretKeyString = logicContext.getAbAesKey();
                    // This is the same key RequestPacketBuilder uses to encrypt the request body.
                    byte[] secretKey = ByteUtils.hexStringToBytes(secretKeyString);
                    content = AesCipher.decrypt(contentBuff, secretKey);
                } catch (Exception e) {
                    ABLog.error(TAG, e.toString());
                }
            }
        } else {
            String errorMessage = "";
            // Unlisted status codes are logged with an empty message.
            switch (statusCode) {
                case 100:
                    errorMessage = "服务器内部错误";
                    break;
                case 200:
                    errorMessage = "协议解析错误";
                    break;
                case 201:
                    errorMessage = "上报协议版本号不正常";
                    break;
                case 202:
                    errorMessage = "上报AES秘钥版本号错误";
                    break;
                case 203:
                    errorMessage = "上报数据body解析失败";
                    break;
            }
            ABLog.error(TAG, "status error:" + statusCode + " message:" + errorMessage);
        }
    }

    public String getContent() {
        return content;
    }

    private static final String TAG = "ABTestingResponse";
}
