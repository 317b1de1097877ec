/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding. Each ciphertext is
 * framed as a random 16-byte IV followed by the encrypted bytes, then encoded as URL-safe Base64
 * without padding or line breaks. decodeKey turns a standard Base64 key into the 32 raw bytes both
 * methods use. All three methods report failure by returning an empty string or null instead of
 * throwing.
 */
package com.netease.mpay.widget.encryption;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCipher {


    /**
     * Accepts either Base64 alphabet. Any failure, such as bad Base64, a wrong or null key, or bad
     * padding, returns "", the same result as empty input.
     */
    public static String decrypt(String base64Ciphertext, byte[] key) {
        if (base64Ciphertext == null || base64Ciphertext.isEmpty()) {
            return "";
        }
        try {
            byte[] ivAndCiphertext = base64UrlDecode(base64Ciphertext);
            if (ivAndCiphertext.length < 16) {
                return "";
            }
            // the first 16 bytes hold the IV, the rest is the ciphertext
            byte[] iv = new byte[16];
            byte[] ciphertext = new byte[ivAndCiphertext.length - 16];
            System.arraycopy(ivAndCiphertext, 0, iv, 0, 16);
            System.arraycopy(ivAndCiphertext, 16, ciphertext, 0, ciphertext.length);
            // The transformation and the 16-byte IV split must match encrypt exactly, or doFinal
            // fails and "" is returned.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] plaintext = cipher.doFinal(ciphertext);
            return new String(plaintext, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A fresh random IV on each call makes repeated encryptions of the same text differ. For
     * example, "hi" pads to 16 bytes, plus the 16-byte IV gives 32 bytes, which is 43 Base64
     * characters without padding.
     */
    public static String encrypt(String plaintext, byte[] key) {
        if (plaintext == null || plaintext.isEmpty()) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(plaintext.getBytes("UTF-8"));
            byte[] combined = new byte[16 + encrypted.length];
            System.arraycopy(iv, 0, combined, 0, 16);
            System.arraycopy(encrypted, 0, combined, 16, encrypted.length);
            // URL_SAFE with NO_PADDING and NO_WRAP yields a single line using '-' and '_' with no
            // trailing '='. That is the form decrypt decodes.
            return Base64.encodeToString(combined, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only keys that decode to exactly 32 bytes, the AES-256 size, are returned. Empty input,
     * undecodable input or any other length gives null, and a null key makes encrypt and decrypt
     * return "".
     */
    public static byte[] decodeKey(String base64Key) {
        if (base64Key == null || base64Key.isEmpty()) {
            return null;
        }
        try {
            byte[] keyBytes = Base64.decode(base64Key, Base64.NO_WRAP);
            if (keyBytes.length != 32) {
                return null;
            }
            return keyBytes;
        } catch (Exception e) {
            return null;
        }
    }

    // also accepts standard Base64 input by mapping it to the URL-safe alphabet
    private static byte[] base64UrlDecode(String base64Url) {
        String base64 = base64Url.replace('+', '-').replace('/', '_');
        // Trailing '=' characters are removed because the decode flags declare NO_PADDING.
        base64 = base64.replaceAll("=+$", "");
        return Base64.decode(base64, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
