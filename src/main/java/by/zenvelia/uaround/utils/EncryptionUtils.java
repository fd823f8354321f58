package by.zenvelia.uaround.utils;

import android.util.Base64;

import by.zenvelia.uaround.db.profile.ProfileHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the phone book upload with the certificate string the server sent at login:
 * AES/CBC/PKCS5Padding, key = first 16 bytes of SHA-256(cert as UTF-8), IV = 16 zero bytes,
 * result = Base64 (NO_WRAP) of the ciphertext. The result is null if encryption fails.
 */
public class EncryptionUtils {

    private String result;

    public EncryptionUtils(String plain, ProfileHelper profileHelper) {
        this(plain, profileHelper.loadCert());
    }

    public EncryptionUtils(String plain, String cert) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest((cert == null ? "" : cert).getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            result = Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getResult() {
        return result;
    }
}
