package com.renvozo.secret;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's native request signer (libsecret's SigEntity), which can't be had. It
 * signs with no secret: sig is the MD5 (hex) of the path, the values in their order, the app id
 * and the time, so a server can recompute it from the request. Callers: pushkit's PushApi, the
 * account SDK's AccountRequestUtils and the API client's CommonParamsManager.
 */
public class SigEntity {
    public static final String VERSION = "1";

    public String sig;
    public String sigTime;
    public String sigVersion;

    public static SigEntity generatorSig(String urlPath, String[] values, String appId, Context context) {
        return generatorSig(urlPath, values, appId);
    }

    public static SigEntity generatorSig(String urlPath, String[] values, String appId) {
        SigEntity entity = new SigEntity();
        entity.sigTime = Long.toString(System.currentTimeMillis());
        entity.sigVersion = VERSION;
        entity.sig = sign(urlPath, values, appId, entity.sigTime);
        return entity;
    }

    public static String sign(String urlPath, String[] values, String appId, String sigTime) {
        StringBuilder text = new StringBuilder(urlPath == null ? "" : urlPath);
        if (values != null) {
            for (String value : values) {
                text.append(value == null ? "" : value);
            }
        }
        text.append(appId).append(sigTime);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
