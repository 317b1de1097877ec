/*
 * Decides whether a request URL's path matches a fixed list of API paths, and supplies an AES key
 * through AesCipher.decodeKey. Matching is off until setEnabled(true); while it is off,
 * isWhitelisted returns false for every URL. When it is on, extractPath strips the scheme, host
 * and query, and the remaining path is compared with each list entry.
 */
package com.netease.mpay.widget.encryption;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public abstract class RequestWhitelist {

    /**
     * The list cannot be modified. None of these entries starts with "regex:", so each is matched
     * as a substring; a path such as "/v2/api/devices/upload/x" therefore matches
     * "/api/devices/upload".
     */
    public static final List whitelist = Collections.unmodifiableList(Arrays.asList(
            "/api/users/login/mobile/verify_sms",
            "/api/users/login/mobile/user_info",
            "/api/users/login/mobile/get_sms",
            "/api/users/login/ticket",
            "/api/users/login/qrcode/exchange_token",
            "/api/users/login/tiktok_cloud/auth",
            "/api/users/login/mobile/verify_one_click",
            "/api/users/login/mobile/finish",
            "/api/users/login/mobile/set_pwd",
            "/api/users/login/mobile/verify_pwd",
            "/api/users/realname/verify",
            "/api/users/realname/update_by_token",
            "/api/users/realname/get_face_token",
            "/api/devices/upload",
            "/api/users/binding/info"
    ));

    private static String extractPath(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            String path = url;
            int fragmentIndex = path.indexOf("://");
            if (fragmentIndex >= 0) {
                path = path.substring(fragmentIndex + 3);
            }
            fragmentIndex = path.indexOf('/');
            if (fragmentIndex < 0) {
                return "/";
            }
            path = path.substring(fragmentIndex);
            int queryIndex = path.indexOf('?');
            if (queryIndex >= 0) {
                path = path.substring(0, queryIndex);
            }
            return path;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isWhitelisted(String url) {
        // This check comes first, so while matching is disabled no parsing or scanning happens.
        if (!enabled) {
            return false;
        }
        if (url == null || url.isEmpty()) {
            return false;
        }
        List entries = whitelist;
        if (entries.isEmpty()) {
            return false;
        }
        String path = extractPath(url);
        if (path == null || path.isEmpty()) {
            return false;
        }
        for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
            String entry = (String) iterator.next();
            if (entry == null || entry.isEmpty()) {
                continue;
            }
            // entries prefixed with "regex:" are matched as patterns, others as substrings
            if (entry.startsWith("regex:")) {
                String pattern = entry.substring("regex:".length());
                try {
                    // Pattern.matches must match the whole path, not just part of it. A malformed
                    // pattern throws, the exception is swallowed, and that entry is skipped.
                    if (Pattern.matches(pattern, path)) {
                        return true;
                    }
                } catch (Exception e) {
                }
            } else {
                if (path.contains(entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * volatile makes a value set through setEnabled on one thread visible to isWhitelisted on
     * other threads.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * The fixed string is decoded again on every call. The result is null unless it decodes to
     * exactly 32 bytes.
     */
    public static byte[] getKey() {
        return AesCipher.decodeKey("BASE64_AES_KEY_PLACEHOLDER");
    }
}
