package com.netease.ntunisdk.core.httpdns;

import android.content.Context;

import com.netease.ntunisdk.core.httpdns.dns.HttpDns;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.security.DeviceInfoCache;

/**
 * What the SDKs call of HTTP DNS: requests use the system DNS until one fails, then switchDnsMode asks HTTP DNS for
 * the host's addresses (a network call) and the requests to that host go to them, one after another on each
 * further failure.
 */
public class HttpDnsAgent {
    public static String getVersion() {
        return HttpDns.getInstance().getVersion();
    }

    /** host names the caller's server; HTTP DNS starts once for all callers. */
    public static void initHttpDns(Context context, String host) {
        DeviceInfoCache.init(context);
        HttpDns.getInstance().init(context.getApplicationContext());
    }

    public static void setJfGameId(String jfGameId) {
        HttpDns.getInstance().setJfGameId(jfGameId);
    }

    public static boolean isUsingHttpDns(String url) {
        return HttpDns.getInstance().resolve(url) != null;
    }

    /** Moves the url's host onto HTTP DNS, or on to its next address; false when there is none. */
    public static boolean switchDnsMode(Context context, String url) {
        HttpDns dns = HttpDns.getInstance();
        if (dns.getCachedEntry(url) == null) {
            return dns.fetch(context, url, true);
        }
        return dns.setIpPrior(context, url) || dns.switchNextIp(context, url);
    }

    /** The url with the host's address in use, null while the host is on the system DNS. */
    public static ResolveDnsResult resolveDnsResult(String url) {
        return HttpDns.getInstance().resolve(url);
    }

    /** The address the url's requests go to, "" while the host is on the system DNS. */
    public static String getUsingReqIp(String url) {
        ResolveDnsResult result = HttpDns.getInstance().resolve(url);
        return result == null ? "" : result.ip;
    }
}
