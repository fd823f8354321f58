/*
 * Static helpers in which encryptAES and decryptAES share the key and cipher setup in cipher().
 * Encryption draws a new IV on each call and writes it in front of the ciphertext, so decryption
 * takes the first 16 decoded bytes as the IV.
 */
package by.zenvelia.uaround.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts chat message fields with a chat's password: AES/CBC/PKCS5Padding, key = first 16 bytes
 * of SHA-256(password), a random IV written before the ciphertext, Base64 (NO_WRAP) of both.
 * A null text stays null; text that cannot be processed is returned unchanged.
 */
public class MyMessageCrypter {

    private static Cipher cipher(int mode, String password, byte[] iv) throws GeneralSecurityException {
        // Cutting the SHA-256 digest to 16 bytes gives an AES-128 key, and a given password always
        // yields the same key.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static String encryptAES(String text, String password) {
        if (text == null || password == null) return text;
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] enc = cipher(Cipher.ENCRYPT_MODE, password, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Layout: the IV fills bytes 0-15 and the ciphertext follows. Example: "hi" is 2
            // bytes, padded to one 16-byte block, so the output is 32 bytes, or 44 Base64
            // characters.
            byte[] out = Arrays.copyOf(iv, 16 + enc.length);
            System.arraycopy(enc, 0, out, 16, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            return text;
        }
    }

    public static String decryptAES(String text, String password) {
        if (text == null || password == null) return text;
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // Sixteen bytes or fewer cannot hold an IV plus a cipher block, so such text is taken
            // as plain and returned as it is.
            if (in.length <= 16) return text;
            byte[] dec = cipher(Cipher.DECRYPT_MODE, password, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(dec, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return text;
        }
    }
}
