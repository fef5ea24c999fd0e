/*
 * Turns UTF-8 text or raw bytes into a 32-character lower-case hex MD5 digest, and returns null
 * for null text or when the digest fails.
 */
package com.ralsatec.global.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 as a lower-case hex string.
 */
public class MD5Utils {

    public static String hexdigest(String src) {
        if (src == null) {
            return null;
        }
        return hexdigest(src.getBytes(StandardCharsets.UTF_8));
    }

    static String hexdigest(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; the 0xf mask drops sign
                // extension, so byte -1 becomes "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }
}
