package com.renvozo.secret;

/**
 * Stand-in for the native secret library's {@code MtSecret} (libmtsecret, not served by any
 * registry). It decodes nothing: a key is handed back as the code holds it.
 */
public final class MtSecret {

    private MtSecret() {
    }

    public static String ToolMtEncode(String key, boolean isAddKeyAfter) {
        return key;
    }
}
