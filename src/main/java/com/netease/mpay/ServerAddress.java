/*
 * Holds the API and queue base URLs, returning the IPv6 set when ServerConfig's server mode is 1
 * and the production set otherwise. setApiPrefix replaces the production API prefix and
 * ServerConfig.sServerHost, so later getApiPrefix calls and the prefix test in isQrcodeScanUrl
 * follow whichever prefix was last set. The remaining checks judge incoming strings: scan URLs by
 * path and host, login data by its JSON keys.
 */
package com.netease.mpay;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.widget.Base64Util;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerAddress {
    static String PRODUCTION_API_PREFIX = "https://service.gamesdk.example/mpay";

    static String queuePrefix = "https://queue.g.gamesdk.example";


    static String ipv6ApiPrefix = "https://mpsdk-cn-all-ipv6.g.gamesdk.example/mpay";
    static String ipv6QueuePrefix = "https://mpsdk-cn-queue-ipv6.g.gamesdk.example";

    public static String getApiPrefix() {
        if (1 == ServerConfig.getServerMode()) {
            return ipv6ApiPrefix;
        }
        return PRODUCTION_API_PREFIX;
    }

    public static String getQueuePrefix() {
        if (1 == ServerConfig.getServerMode()) {
            return ipv6QueuePrefix;
        }
        return queuePrefix;
    }

    public static void setApiPrefix(String overseaApiPrefix) {
        try {
            URL url = new URL(overseaApiPrefix);
            ServerConfig.sServerHost = url.getHost();
            if (url.getPort() >= 0)
                PRODUCTION_API_PREFIX = overseaApiPrefix + "/mpay";
            else
                PRODUCTION_API_PREFIX = new Uri.Builder().scheme(url.getProtocol()).
                        authority(url.getHost()).path(url.getPath()).appendPath("mpay").build().toString();
        } catch (MalformedURLException e) {
            // A malformed URL throws before anything is assigned, so host and prefix both stay
            // unchanged.
            Logger2.logException(e);
        }
    }


    public static boolean isQrcodeScanUrl(String url) {
        if (url != null)
            url = url.trim();
        // Null or blank input fails; otherwise the trimmed URL needs the scan path plus either the
        // host pattern or the current API prefix.
        return
                !TextUtils.isEmpty(url) &&
                        url.contains("/api/qrcode/scan") &&
                        (Base64Util.matches("^http(s)?://([A-Za-z0-9-]+\\.)*(service|g)\\.gamesdk\\.example/.*$", url) ||
                                url.startsWith(getApiPrefix()));
    }

    public static boolean isValidLoginData(String loginData) {
        if (TextUtils.isEmpty(loginData)) {
            return false;
        }
        try {
            JSONObject top = new JSONObject(loginData);
            // Only the presence of keys a, l, s and of i and p inside l is checked, not their
            // values; an l that is not an object fails.
            if (!(top.has("a") && top.has("l") && top.has("s"))) {
                return false;
            }
            JSONObject loginP = top.optJSONObject("l");
            if (loginP == null || !(loginP.has("i") && loginP.has("p"))) {
                return false;
            }

        } catch (JSONException e) {
            Logger2.logException(e);
            return false;
        }
        return true;
    }
}
