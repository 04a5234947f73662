package com.renvozo.secret;

import android.content.Context;

/**
 * Stand-in for the native secret library's {@code MtSecret} (libmtsecret, not served by any
 * registry). It decodes nothing: a key is handed back as the code holds it. The native
 * repackaging check can't be made here, so it never passes.
 */
public final class MtSecret {

    private MtSecret() {
    }

    public static String ToolMtEncode(String key, boolean isAddKeyAfter) {
        return key;
    }

    /** The app's own signature and package check: refused, as nothing here can vouch for it. */
    public static boolean mpScurityCheck() {
        return false;
    }

    /** The native start-up integrity check of the installed app: refused likewise. */
    public static boolean mpValidate(Context context) {
        return false;
    }
}
