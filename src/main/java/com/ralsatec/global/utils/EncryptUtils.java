package com.ralsatec.global.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the Base64 body of the CDN server list.
 */
public class EncryptUtils {

    /**
     * Returns null when the text is not valid Base64.
     */
    public static String decryptBase64(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The decoded bytes are read as UTF-8. Invalid sequences become replacement characters
            // rather than an error.
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }
}
