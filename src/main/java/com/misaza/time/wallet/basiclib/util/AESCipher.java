package com.misaza.time.wallet.basiclib.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding of request parameters. The key is the UTF-8 bytes of the trade key, cut
 * or zero-padded to 16 bytes, and also serves as the IV; the result is Base64 without line breaks.
 */
public class AESCipher {

    private static final AESCipher INSTANCE = new AESCipher();

    public static AESCipher getInstance() {
        return INSTANCE;
    }

    public static String aesEncryptString(String content, String key) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        // KeyManager must hold a trade key before anything is encrypted.
        if (key == null) {
            throw new InvalidKeyException("no trade key set");
        }
        // A 10-byte key gets 6 zero bytes appended; a 20-byte key loses its last 4.
        byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        // PKCS5 pads up to the next 16-byte block: 20 bytes of text give 32 bytes of ciphertext
        // and 44 Base64 characters.
        byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
