package com.telmera.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The consent protocol: the sender encrypts "true" or "false" with DES/ECB/PKCS5Padding under the
 * first 8 bytes of Base64(keystore hash), and sends the cipher text in Base64.
 */
public final class Security {

    private Security() {
    }

    /**
     * Base64 (no wrap) of the SHA-1 of the app's signing certificates. A package without
     * signatures gives the hash of empty input.
     */
    @SuppressWarnings("deprecation")
    public static String getKeystoreHash(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            MessageDigest md = MessageDigest.getInstance("SHA");
            if (signatures != null) {
                for (Signature signature : signatures) {
                    md.update(signature.toByteArray());
                }
            }
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            TrackingBridge.getInstance().logException(e);
            return null;
        }
    }

    public static String encodeBase64(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The plain text, or null when the cipher text cannot be decrypted with this key.
     */
    public static String decryptDES(String key, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), 0, 8, "DES"));
            byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
