/*
 * Static helpers for the network layer: getGameKey derives a key from the prefetched user data,
 * and UrlPatterns holds URL patterns and a request-config lookup.
 */
package com.netease.mpay.widget.net;

import android.content.Context;

import com.netease.mpay.ServerConfig;
import com.netease.mpay.task.PrefetchMobileTask;

import java.util.regex.Pattern;

public abstract class NetworkUtils {
    public static boolean debugEnabled = false;
    public NetworkUtils() {

    }

    public static String getGameKey () {
        // Defaults to "xxx" unless ServerConfig.sTaskCallback has a mobileNumber starting with
        // "mk_", whose remainder is returned, so "mk_abc" gives "abc".
        String user = "xxx";
        PrefetchMobileTask.PrefetchData userData = ServerConfig.sTaskCallback;
        if (userData != null && userData.mobileNumber != null && userData.mobileNumber.startsWith("mk_")) {
            user = userData.mobileNumber.substring(3);
        }
        return user;
    }

    public static void init(Context context) {
    }

    public abstract static class UrlPatterns {
        /**
         * Accepts an optional scheme, host and path prefix, then /games/<id>/login_methods,
         * capturing the prefix and the id; the next pattern does the same for
         * /devices/<id>/users/<id>.
         */
        private final static Pattern loginMethodsPattern = Pattern.compile("^(https?://[\\w.-]+(?:/[\\w.-]+)*)?/games/([\\w-]+)/login_methods$");
        private final static Pattern devicesUsersPattern = Pattern.compile("^(https?://[\\w.-]+(?:/[\\w.-]+)*)?/devices/([\\w-]+)/users/([\\w-]+)$");
        public UrlPatterns() {

        }
        static NetworkManager.ResponseData resolveRequestConfig(HttpRequest request) {
            if (debugEnabled) {
                return null;
            }
            return null;
        }
    }
}
