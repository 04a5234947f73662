/*
 * Builds the binary AB request. It collects the non-empty device and account ids into a JSON
 * object and encrypts that with the configured hex AES key. It then prefixes a version byte, the
 * total packet length, the 8-byte appKey and the key-version byte.
 */
package com.renvozo.library.abtesting;

import android.text.TextUtils;

import com.renvozo.library.abtesting.util.AesCipher;
import com.renvozo.library.abtesting.util.ByteUtils;
import com.renvozo.library.analytics.Teemo;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.db.StorageUtils;
import com.renvozo.library.analytics.sdk.storage.StorageKey;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class RequestPacketBuilder {

    public static byte[] build() {
        byte[] requestContent = null;
        try {
            AnalyticsContext logicContext = AnalyticsContext.getInstance();
            // Only non-empty ids are added. With just a device id the body is {"gid":"..."}, and
            // with none it is {}, which is still encrypted and sent.
            Map<String, String> ids = new HashMap<String, String>();

            // gid
            String gid = Teemo.getDeviceId();
            if (!TextUtils.isEmpty(gid)) {
                ids.put("gid", gid);
            }

            // meituAccount
            String meituAccount = StorageUtils.getMeituAccount();
            if (!TextUtils.isEmpty(meituAccount)) {
                ids.put("meitu_account", meituAccount);
            }

            // imei
            String imei = StorageUtils.read(logicContext.getSettings(), StorageKey.OLD_IMEI, null);
            if (!TextUtils.isEmpty(imei)) {
                ids.put("imei", imei);
            }

            String body = new JSONObject(ids).toString();
            ABLog.debug("ABTestingRequest", body);

            String secretKeyString = logicContext.getAbAesKey();
            byte[] secretKey = ByteUtils.hexStringToBytes(secretKeyString);
            // The body is encoded as UTF-8 before encryption.
            byte[] message = body.getBytes("utf-8");
            byte[] encryptContent = AesCipher.encrypt(message, secretKey);

            // 协议
            // reportVersion 协议版本号 1字节
            // packetLen 包长度 4字节整型
            // appKey 服务端颁发公钥 8字节
            // appKeyVersion AES密钥版本号 1字节
            // content AES加密后的“数据”内容变长字节
            byte[] reportVersion = {2};
            final int reportVersionLength = 1;
            final int packetLenLength = 4;
            final int packetKeyLength = 8;
            final int packetKeyVersionLength = 1;
            // The total includes all header fields. Example: 32 encrypted bytes give 1 + 4 + 8 + 1
            // + 32 = 46, which the response side also checks as a full length.
            final int packetLen = reportVersionLength + packetLenLength + packetKeyLength + packetKeyVersionLength
                    + encryptContent.length;
            byte[] packetLenBytes = ByteUtils.intToBytes(packetLen, true);
            // A 16-character appKey, as isConfigValid requires, fills the 8-byte field.
            byte[] appKeyBytes = ByteUtils.hexStringToBytes(logicContext.getAppKey());
            byte[] appKeyVersion = {logicContext.getAbAesVersion()};
            requestContent = ByteUtils.concatBytes(reportVersion, packetLenBytes, appKeyBytes, appKeyVersion,
                    encryptContent);
        } catch (Exception e) {
            // Any failure returns null, which ABTestingRequester.send logs and treats as "no
            // packet".
            ABLog.error("ABTestingRequest", e.toString());
        }
        return requestContent;
    }

}
