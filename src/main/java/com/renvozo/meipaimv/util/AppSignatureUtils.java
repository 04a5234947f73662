/*
 * Computes the Base64 text of a SHA digest of the app's first signing certificate, which it reads
 * from the package manager under the app's own package name. Any failure, including a null
 * context, gives a null result instead of an exception.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名相关工具类
 */
public class AppSignatureUtils {

    public static String getSignatureHash(Context context) {
        String result = null;
        if (context == null) {
            return null;
        }
        try {
            String pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo;
            Signature sign[];

            try {
                pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                sign = pkgInfo.signatures;
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    // Only the first signature is hashed. A null or empty array throws here, and
                    // the outer catch turns that into a null result.
                    md.update(sign[0].toByteArray());
                    // Base64.DEFAULT keeps line wrapping, so the returned text ends with a
                    // newline.
                    result = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

        } catch (Throwable e) {
        }
        return result;
    }
}
