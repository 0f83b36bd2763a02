package com.solnotro.unse.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's encryption: AES/CBC/PKCS5Padding, Base64 text. The key and iv strings may have any
 * length, so the AES key is the SHA-256 of the key string and the iv the first 16 bytes of the SHA-256
 * of the iv string, the same every time.
 */
public class StringEncrypter {

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    /**
     * SHA-256 always yields 32 bytes, so the AES key is 256 bits whatever the key string's length.
     */
    public StringEncrypter(String key, String iv) throws Exception {
        keySpec = new SecretKeySpec(digest(key), "AES");
        byte[] ivBytes = new byte[16];
        // Only the first 16 of the digest's 32 bytes are kept, because CBC needs an iv of one AES
        // block (16 bytes).
        System.arraycopy(digest(iv), 0, ivBytes, 0, 16);
        ivSpec = new IvParameterSpec(ivBytes);
    }

    public String encrypt(String plain) throws Exception {
        // A fresh Cipher on each call, so no call depends on state left in a Cipher by an earlier
        // one.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String encoded) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // Surrounding whitespace is trimmed before decoding. DEFAULT also reads line-wrapped
        // Base64, though encrypt writes a single NO_WRAP line. A wrong key or damaged text fails
        // the padding check and throws.
        return new String(cipher.doFinal(Base64.decode(encoded.trim(), Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static byte[] digest(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
    }
}
