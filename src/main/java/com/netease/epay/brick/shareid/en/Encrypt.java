/*
 * md5Encode yields the 16-byte key from a seed's UTF-8 bytes. bitwiseOr of results and
 * generateRandomIV yields the IV, aesEncode and aesDecode run the cipher, and b64 and b64Decode
 * carry the bytes as text. Failures come back as null, not as exceptions.
 */
package com.netease.epay.brick.shareid.en;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The shared id's cache encryption: AES/CBC under the MD5 of a seed, with an IV mixed from a constant and a
 * generated sequence (the same at each call, so that what is written can be read back). Null on failure.
 */
public class Encrypt {
    public static final byte[] results = {0x1f, 0x2e, 0x3d, 0x4c, 0x5b, 0x6a, 0x79, 0x08,
            0x17, 0x26, 0x35, 0x44, 0x53, 0x62, 0x71, 0x00};

    public static byte[] md5Encode(String seed) {
        try {
            return MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] generateRandomIV() {
        byte[] iv = new byte[16];
        // The fixed seed 16 makes these bytes the same on every call and every run, which lets a
        // decode rebuild the IV an encode used.
        new Random(16).nextBytes(iv);
        return iv;
    }

    public static byte[] bitwiseOr(byte[] a, byte[] b) {
        // The output is as long as the shorter input, so two 16-byte arrays give 16 bytes, the IV
        // length that AES/CBC takes.
        byte[] out = new byte[Math.min(a.length, b.length)];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (a[i] | b[i]);
        }
        return out;
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) {
        // Null data gives null before any cipher work. A key that is not 16, 24 or 32 bytes, an IV
        // that is not 16 bytes, or bad padding on decode makes the cipher throw, and that also
        // gives null.
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] aesEncode(byte[] data, byte[] key, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] aesDecode(byte[] data, byte[] key, byte[] iv) {
        return aes(Cipher.DECRYPT_MODE, data, key, iv);
    }

    public static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] b64Decode(String text) {
        try {
            // NO_WRAP matches what b64 writes, and malformed Base64 gives null instead of
            // throwing.
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
