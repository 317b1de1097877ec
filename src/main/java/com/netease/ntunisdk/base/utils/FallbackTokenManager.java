package com.netease.ntunisdk.base.utils;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The fallback token the game server gives with a successful login check: while the server's check is down (it
 * answers 401/58), a login may go on with a stored token that has not expired. The token is a JWT whose payload's
 * "exp" is its expiry in seconds.
 */
public class FallbackTokenManager {
    private static final String PREFS = "unisdk_fallback_token";
    private static final String KEY = "token";

    public enum FallbackErrorCodeCategory {
        /** The server refused the login: a stored token is no good either. */
        TOKEN_INVALID,
        /** The server's check is down: a stored token may stand in. */
        TRIGGER_FALLBACK,
        /** The server failed for now: the stored token stays. */
        TRANSIENT_ERROR,
        OTHER
    }

    public static boolean saveToken(Context context, String token) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, token).commit();
    }

    public static String loadToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void clearToken(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).commit();
    }

    /** A token that cannot be read counts as expired. */
    public static boolean isTokenExpired(String token) {
        try {
            String payload = new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
            return new JSONObject(payload).getLong("exp") * 1000 <= System.currentTimeMillis();
        } catch (Exception e) {
            return true;
        }
    }

    public static FallbackErrorCodeCategory classifyFallbackErrorCode(int code, int subcode) {
        if (code == 401 && subcode == 58) {
            return FallbackErrorCodeCategory.TRIGGER_FALLBACK;
        }
        if (code == 401) {
            return FallbackErrorCodeCategory.TOKEN_INVALID;
        }
        if (code >= 500) {
            return FallbackErrorCodeCategory.TRANSIENT_ERROR;
        }
        return FallbackErrorCodeCategory.OTHER;
    }
}
