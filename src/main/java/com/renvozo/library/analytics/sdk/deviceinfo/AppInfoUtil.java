/*
 * Gives a hex fingerprint of the app's own signing certificate. SignUtil makes the MD5 digest and
 * HexUtil turns it into text, and every failure path answers "" instead of throwing.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class AppInfoUtil {

    private AppInfoUtil() {
    }

    /**
     * Hex MD5 of the app's first signing certificate, or "" when it can't be read.
     */
    @SuppressWarnings("deprecation")
    public static String getAppSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate counts. Its 16-byte digest becomes 32 lower-case hex
            // characters.
            byte[] digest = SignUtil.digest(signatures[0].toByteArray());
            return digest == null ? "" : HexUtil.bytesToHex(digest);
        } catch (Exception e) {
            return "";
        }
    }
}
