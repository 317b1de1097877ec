package com.netease.ntunisdk.core.httpdns;

/**
 * Where HTTP DNS asks: the entry that lists the anycast servers, the anycast server used until the entry answers,
 * and the host name the anycast servers serve under. Placeholder hosts until these settings name the real ones.
 */
public class Consts {
    public static String HTTP_DNS_ENTRY_URL = "https://httpdns-entry.example/providers";
    public static String DEFAULT_ANYCAST_IP = "anycast.httpdns.example";
    public static String DNS_SERVICE_HOST = "httpdns.example";
}
