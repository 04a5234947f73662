/*
 * Encrypts bytes with an RSA public key supplied as Base64 X.509 text; unlike AesCipher, failures
 * are thrown to the caller.
 */
package com.renvozo.library.analytics.sdk.codec.cipher;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 padding) with a Base64 X.509 public key.
 */
public final class RsaCipher {

    private RsaCipher() {
    }

    /**
     * Throws on bad Base64, a bad key or data that is too long. With PKCS#1 v1.5 padding the input
     * may be at most the key size in bytes minus 11, for example 245 bytes for a 2048-bit key.
     */
    public static byte[] encryptByPublicKey(String publicKey, byte[] data) throws Exception {
        byte[] encoded = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
