/*
 * Part of the server stand-in: the app's protocol encryption (util.StringEncrypter's scheme) written again:
 * AES/CBC/PKCS5Padding, Base64 text, the AES key the SHA-256 of the key string, the iv the first 16 bytes
 * of the SHA-256 of the iv string.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

    static String encrypt(String key, String iv, String plain) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv)
                    .doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null where the text is not encrypted with these keys. */
    static String decrypt(String key, String iv, String encoded) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv)
                    .doFinal(Base64.getMimeDecoder().decode(encoded.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] k = sha.digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] v = Arrays.copyOf(sha.digest(iv.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(v));
        return c;
    }
}
