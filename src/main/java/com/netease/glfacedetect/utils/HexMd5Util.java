/*
 * Computes the MD5 of a file and formats bytes as lowercase hexadecimal, two characters per byte.
 */
package com.netease.glfacedetect.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class HexMd5Util {

    private static final char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Shift amounts for each 4-bit digit of a 64-bit value, most significant first.
     */
    private static final int[] SHIFT_BITS = new int[]{60, 56, 52, 48, 44, 40, 36, 32, 28, 24, 20, 16, 12, 8, 4, 0};

    public static String toHex(byte value) {
        return formatHex(value, 2);
    }

    /**
     * Emits the lowest format hex digits of src, using the last format shifts; for a byte, format
     * 2 uses shifts 4 and 0, so -85 (0xAB) yields "ab" because the sign-extended high bits are
     * masked off.
     */
    private static String formatHex(long src, int format) {
        StringBuilder builder = new StringBuilder(format);
        for (int i = 0; i < format; i++) {
            int index = (int) (((src) >> SHIFT_BITS[16 - format + i]) & 0x0f);
            builder.append(HEX_DIGITS[index]);
        }
        return builder.toString();
    }

    /**
     * Streams the file in 4 KB chunks and returns 32 hex characters, or null when the file cannot
     * be opened or read, after logging the error.
     */
    public static String fileMd5(String fileName) {
        MessageDigest md5 = null;
        BufferedInputStream in = null;
        String hex = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            in = new BufferedInputStream(new FileInputStream(fileName));
            byte[] buffer = new byte[1024 * 4];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                md5.update(buffer, 0, len);
            }
            in.close();
            byte[] digest = md5.digest();
            hex = toHex(digest);
        } catch (Exception e) {
            Log.e("A", "getStreamMD5", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return hex;
    }

    public static String toHex(byte[] value) {
        return toHex(value, 0, value.length);
    }

    /**
     * Covers value[offset] through value[offset+len-1]; a range past the array end throws.
     */
    public static String toHex(byte[] value, int offset, int len) {
        StringBuilder builder = new StringBuilder();
        int pos = offset + len;
        for (int i = offset; i < pos; i++) {
            builder.append(toHex(value[i]));
        }
        return builder.toString();
    }

}
