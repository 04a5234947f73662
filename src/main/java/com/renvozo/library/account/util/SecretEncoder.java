/*
 * Encodes and encrypts strings for the account code. Both methods log any failure and return null
 * rather than throw. encode passes non-empty keys to MtSecret.ToolMtEncode; crypt runs
 * AES/CBC/PKCS5Padding with Base64 output without line wraps, using key material taken from the
 * package name.
 */
package com.renvozo.library.account.util;

import android.text.TextUtils;

import android.util.Base64;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.secret.MtSecret;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecretEncoder {

    /**
     * Null or empty keys skip the call and return null; isAddKeyAfter is passed through unchanged.
     */
    public static String encode(String key, boolean isAddKeyAfter) {
        String encodeKey = null;
        if (!TextUtils.isEmpty(key)) {
            try {
                encodeKey = MtSecret.ToolMtEncode(key, isAddKeyAfter);
            } catch (Exception e) {
                AccountSdkLog.error(e.toString());
            }
        }
        return encodeKey;
    }

    /**
     * Encrypts (true) or decrypts (false) a value kept on the device, with AES under a key made
     * from the app's package name. Returns null when the value cannot be decrypted.
     */
    public static String crypt(String value, boolean encrypt) {
        try {
            // The 32-byte SHA-256 digest is split in two: bytes 0 to 15 are the AES-128 key and
            // bytes 16 to 31 the IV, so one package always gets the same pair.
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest(BaseApplication.getApplication().getPackageName().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(key, 16, 16));
            if (encrypt) {
                return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
            return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            AccountSdkLog.error(e.toString());
            return null;
        }
    }
}
