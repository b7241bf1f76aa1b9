/*
 * Derives a per-install identifier by encrypting the device's ANDROID_ID with AES and returning
 * the cipher bytes as single-line Base64. The key is the MD5 digest of the app's package name, and
 * the cipher uses no random part, so the same device and package always give the same text.
 */
package com.igaworks.adpopcorn.cores.tracer;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ATGetPUID {
    /**
     * The install's PUID: the device's ANDROID_ID encrypted with AES under a key made from the
     * app's package name, as Base64 text. Null when the device gives no id.
     */
    public static String getAESPuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return null;
        }
        try {
            // MD5 yields 16 bytes, which is the length of an AES-128 key, so SecretKeySpec takes
            // the digest as it is.
            byte[] key = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(androidId.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            // Unchecked, so callers only need to handle the null result for a missing id.
            throw new IllegalStateException(e);
        }
    }
}
