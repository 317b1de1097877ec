package com.netease.ntunisdk.evonet.core;

import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.dns.HttpDns;
import com.netease.ntunisdk.evonet.Code;
import com.netease.ntunisdk.evonet.base.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Reaches a failing domain another way: its addresses from HTTP DNS, or its fallback domains from the server list
 * (GET SERVER_LIST_URL, answering {"domains": {domain: [fallback, ...]}}; a placeholder host until set).
 */
public class DomainManager {
    public static String SERVER_LIST_URL = "https://evonet-config.example/server_list";
    private static final DomainManager INSTANCE = new DomainManager();
    private final Map<String, List<String>> serverList = new ConcurrentHashMap<>();

    public static DomainManager getInstance() {
        return INSTANCE;
    }

    /** The url as the domain is now reached: its host replaced by the address or the fallback domain. */
    public String wrapperUrl(String url, DomainInfo info) {
        if (info == null) {
            return url;
        }
        String to = info.isIpMode() ? info.getCurrentActiveIp() : info.getCurrentFallbackDomain();
        return to == null ? url : url.replaceFirst(info.getDomain(), to);
    }

    /** A request to an address still names the domain, and its certificate is checked against the domain. */
    public void wrapperConnection(String url, HttpURLConnection conn, DomainInfo info) {
        if (info == null || !info.isIpMode()) {
            return;
        }
        conn.setRequestProperty("Host", info.getDomain());
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setHostnameVerifier((name, session) ->
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(info.getDomain(), session));
        }
    }

    /** Connection failures are worth another way; an answer, even an error, is not. */
    public boolean checkNeedHandleFailover(int code) {
        return code != Code.OK;
    }

    /** Asks HTTP DNS for the url's domain's addresses; whether it has any. */
    public boolean lookupIps(String url) {
        HttpDns dns = HttpDns.getInstance();
        HttpDnsEntry entry = dns.getCachedEntry(url);
        if (entry == null && dns.fetch(null, url, false)) {
            entry = dns.getCachedEntry(url);
        }
        if (entry == null || entry.isIpsEmpty()) {
            return false;
        }
        SDKContext.getInstance().getOrCreateDomain(url).setIps(entry.ips);
        return true;
    }

    public void fetchServerList() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_LIST_URL).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                JSONObject domains = new JSONObject(body.toString("UTF-8")).getJSONObject("domains");
                for (Iterator<String> keys = domains.keys(); keys.hasNext(); ) {
                    String domain = keys.next();
                    JSONArray fallbacks = domains.getJSONArray(domain);
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < fallbacks.length(); i++) {
                        list.add(fallbacks.getString(i));
                    }
                    serverList.put(domain, list);
                }
            }
        } catch (Exception e) {
            Logger.w("server list: " + e);
        }
    }

    /** The domain's fallbacks from the server list; done is run after, when given. */
    public void lookupFallbackAccDomain(DomainInfo info, Runnable done) {
        List<String> fallbacks = serverList.get(info.getDomain());
        if (fallbacks != null) {
            info.setFallbackDomains(fallbacks);
        }
        if (done != null) {
            done.run();
        }
    }

    public void onIpAccessFailure(DomainInfo info) {
        Logger.i("address failed: " + info.getCurrentActiveIp());
        info.dropCurrentIp();
    }
}
