/*
 * Symmetric encryption helpers for short strings. encrypt turns UTF-8 text into Base64 ciphertext
 * and decrypt reverses it. Both derive the key through toKey, so text encrypted with one key
 * string decrypts only with that same key string.
 */
package com.miui.home.launcher.assistant.util;

import android.util.Base64;

import com.miui.home.launcher.assistant.config.PALog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) over UTF-8 text, stored as Base64 without line breaks. The key is
 * the UTF-8 bytes of the key string: a 16-character key, such as a 13-digit timestamp plus 3
 * package characters, is used as it is; a shorter key is padded with zero bytes and a longer one
 * cut to 16 bytes. Both methods return null on any failure.
 */
public class CryptUtil {
    private static final String TAG = "CryptUtil";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private CryptUtil() {
    }

    public static String encrypt(String plain, String key) {
        try {
            // A new Cipher is made on every call, so calls share no cipher state and can run on
            // different threads.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            PALog.e(TAG, "encrypt", e);
            return null;
        }
    }

    public static String decrypt(String cipherText, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, toKey(key));
            // Bad Base64, the wrong key, or damaged data throws inside the try block, so the
            // caller gets null.
            byte[] out = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            PALog.e(TAG, "decrypt", e);
            return null;
        }
    }

    private static SecretKeySpec toKey(String key) {
        // The length counts UTF-8 bytes, not characters: a key of 20 ASCII characters keeps its
        // first 16, while 8 characters of two bytes each already fill 16 bytes. A null key throws
        // here, and the caller returns null.
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }
}
