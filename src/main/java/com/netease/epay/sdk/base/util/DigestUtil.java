package com.netease.epay.sdk.base.util;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.Bus;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Digests, and the AES key of a flow: the first 16 hex digits of the MD5 of its session and cross id.
 */
public class DigestUtil {
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAesKey(Bus bus) {
        String seed = bus == null ? "" : bus.sessionId + "/" + bus.crosId;
        return getMD5(seed).substring(0, 16);
    }

    /** The Base64 of the text's AES under the flow's key; the text itself when that fails. */
    public static String aesEncode(String text, Bus bus) {
        String encoded = SdkBase64.encode(AES.encode(text, getAesKey(bus)));
        return TextUtils.isEmpty(encoded) ? text : encoded;
    }
}
