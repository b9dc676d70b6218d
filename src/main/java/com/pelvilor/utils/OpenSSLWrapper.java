package com.pelvilor.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES-256-CBC in OpenSSL's {@code enc} format: "Salted__", an 8-byte random salt, then the
 * ciphertext; key and IV come from the password and salt by EVP_BytesToKey (MD5, one round).
 */
public final class OpenSSLWrapper {

    public static byte[] aes256Encrypt(String input, String password) {
        try {
            byte[] salt = new byte[8];
            new SecureRandom().nextBytes(salt);
            byte[] pass = password.getBytes(StandardCharsets.UTF_8);
            byte[] keyIv = new byte[48];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] block = new byte[0];
            for (int filled = 0; filled < keyIv.length; filled += block.length) {
                md5.update(block);
                md5.update(pass);
                md5.update(salt);
                block = md5.digest();
                System.arraycopy(block, 0, keyIv, filled, Math.min(block.length, keyIv.length - filled));
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyIv, 0, 32, "AES"), new IvParameterSpec(keyIv, 32, 16));
            byte[] encrypted = cipher.doFinal(input.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + encrypted.length];
            System.arraycopy("Salted__".getBytes(StandardCharsets.US_ASCII), 0, out, 0, 8);
            System.arraycopy(salt, 0, out, 8, 8);
            System.arraycopy(encrypted, 0, out, 16, encrypted.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
