package com.netease.ntunisdk.evonet.core;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The network library's state: how each domain whose requests failed is reached. */
public class SDKContext {
    private static final SDKContext INSTANCE = new SDKContext();
    private final Map<String, DomainInfo> domains = new ConcurrentHashMap<>();

    public static SDKContext getInstance() {
        return INSTANCE;
    }

    /** Null for a domain whose requests have not failed. */
    public DomainInfo getDomainInfo(String url) {
        try {
            return domains.get(new URL(url).getHost());
        } catch (Exception e) {
            return null;
        }
    }

    public DomainInfo getOrCreateDomain(String url) {
        try {
            URL u = new URL(url);
            return domains.computeIfAbsent(u.getHost(), host -> new DomainInfo(host,
                    u.getPort() > 0 ? u.getPort() : u.getDefaultPort()));
        } catch (Exception e) {
            return new DomainInfo("", 0);
        }
    }
}
