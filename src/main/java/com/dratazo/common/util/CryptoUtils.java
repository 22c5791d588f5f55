package com.dratazo.common.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the MD5 digest of the key text as the key.
 */
public class CryptoUtils {

    /**
     * Encrypts the UTF-8 bytes of the text and returns the ciphertext as Base64 (NO_WRAP).
     */
    public static String encrypt(String text, String key) throws Exception {
        return EncodeUtils.encode(encryptBytes(text.getBytes("UTF-8"), key));
    }

    public static byte[] encryptBytes(byte[] src, String key) throws Exception {
        // MD5 always gives 16 bytes, so the key is AES-128 whatever the length of the key text.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        // Output is padded to whole 16-byte blocks: 20 bytes give 32, and 16 bytes also give 32.
        return cipher.doFinal(src);
    }
}
