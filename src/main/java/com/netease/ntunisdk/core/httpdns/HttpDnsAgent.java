package com.netease.ntunisdk.core.httpdns;

import android.content.Context;

import com.netease.ntunisdk.core.network.ResolveDnsResult;

/**
 * The entry the SDKs call for HttpDNS. Only the members that mpay and the anti-addiction client call. No HttpDNS
 * server is reachable from this build (its hosts are placeholders), so no host is resolved through it: every request
 * keeps its URL and goes through the system's DNS, and no IP is reported.
 */
public final class HttpDnsAgent {
    private HttpDnsAgent() {
    }

    public static String getVersion() {
        return "1.0";
    }

    /** Would fetch the HttpDNS map of the host; there is no HttpDNS server to ask. */
    public static void initHttpDns(Context context, String host) {
    }

    /** The game id HttpDNS requests would carry. */
    public static void setJfGameId(String id) {
    }

    public static boolean isUsingHttpDns(String url) {
        return resolveDnsResult(url) != null;
    }

    /** The URL rewritten to an HttpDNS IP, or null to resolve it the usual way. */
    public static ResolveDnsResult resolveDnsResult(String url) {
        return null;
    }

    /** Moves to the next IP of the URL's host; false when there is none. */
    public static boolean switchDnsMode(Context context, String url) {
        return false;
    }

    /** The HttpDNS IP a request to the URL went to, or "" when it used the system's DNS. */
    public static String getUsingReqIp(String url) {
        ResolveDnsResult result = resolveDnsResult(url);
        return result == null ? "" : result.ip;
    }
}
