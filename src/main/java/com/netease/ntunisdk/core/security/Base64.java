/*
 * Passes Base64 encoding and decoding straight to android.util.Base64 with the same flags.
 */
package com.netease.ntunisdk.core.security;

/** Base64 with Android's flags. */
public class Base64 {
    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String input, int flags) {
        // Bad input makes Android's decoder throw IllegalArgumentException, which reaches the
        // caller.
        return android.util.Base64.decode(input, flags);
    }
}
