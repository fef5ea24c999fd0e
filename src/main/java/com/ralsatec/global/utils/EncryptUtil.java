package com.ralsatec.global.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers for values the SDK stores (preferences, pay feedback, user files) and for the
 * encrypted GAID. Output is Base64 (no wrap) of a random 16-byte IV followed by the
 * AES/CBC/PKCS5Padding cipher text. Failures return null instead of throwing.
 */
public class EncryptUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * The key string may be any text (a preference key, for example); its SHA-256 gives the
     * 128-bit AES key.
     */
    public static String encrypt(String val, String key) {
        if (val == null || key == null) {
            return null;
        }
        return aes(val, derivedKey(key));
    }

    public static String decrypt(String val, String key) {
        if (val == null || key == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(val, Base64.NO_WRAP);
            // The first 16 bytes are the IV, so 16 bytes or fewer hold no cipher text to decrypt.
            if (data.length <= 16) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(derivedKey(key), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(data, 0, 16)));
            byte[] plain = cipher.doFinal(data, 16, data.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong key or broken padding all end here as null, with nothing logged.
            return null;
        }
    }

    /**
     * Same format as encrypt, but the key is used as raw AES key bytes (16, 24 or 32 UTF-8 bytes),
     * so a receiver that knows the key can decrypt it.
     */
    public static String aesEncrypt(String val, String key) {
        if (val == null || key == null) {
            return null;
        }
        // A key whose UTF-8 form is not 16, 24 or 32 bytes makes cipher init throw, and aes then
        // returns null.
        return aes(val, key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lower-case hex MD5 of the bytes.
     */
    public static String MD5Encode(byte[] bytes) {
        return MD5Utils.hexdigest(bytes);
    }

    private static String aes(String val, byte[] keyBytes) {
        try {
            // A fresh random IV per call, so the same value encrypted twice gives different text.
            // Decrypt reads the IV back from the first 16 bytes.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(val.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte value pads to one 16-byte block, so out is 32 bytes and the Base64
            // text is 44 characters.
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    private static byte[] derivedKey(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            // Only the first 16 of the 32 hash bytes are kept, which gives an AES-128 key for a
            // key string of any length.
            return Arrays.copyOf(hash, 16);
        } catch (Exception e) {
            // Every Java platform must provide SHA-256, so this wraps an error that is not
            // expected.
            throw new IllegalStateException(e);
        }
    }
}
