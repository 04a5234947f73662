package com.renvozo.secret;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the native secret library's request signature. It signs the path, the parameter
 * values, the app id and the time with SHA-256 (hex); the native library's own scheme is not
 * known here.
 */
public class SigEntity {

    public static final String SIG_VERSION = "1.3";

    public String sig;
    public String sigVersion;
    public String sigTime;

    public static SigEntity generatorSig(String path, String[] values, String appId) {
        SigEntity entity = new SigEntity();
        entity.sigVersion = SIG_VERSION;
        entity.sigTime = String.valueOf(System.currentTimeMillis());
        StringBuilder text = new StringBuilder(path == null ? "" : path);
        if (values != null) {
            for (String value : values) {
                text.append(value == null ? "" : value);
            }
        }
        text.append(appId).append(entity.sigTime);
        entity.sig = sha256(text.toString());
        return entity;
    }

    public static SigEntity generatorSig(String path, String[] values, String appId, Context context) {
        return generatorSig(path, values, appId);
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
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
