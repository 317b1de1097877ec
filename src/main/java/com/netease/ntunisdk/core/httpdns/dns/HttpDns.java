/*
 * Keeps a process-wide cache of host-to-IP records resolved over HTTP DNS, and rewrites request
 * URLs to use a cached IP. init() must run first: it registers a network listener, restores the
 * anycast IP from SharedPreferences (or a default) and loads the persisted HttpDnsMap; until then
 * most lookups return null or false. fetch() refreshes the anycast IP once, queries the host's
 * addresses through it, stores them and persists the map. Callers then flag an entry with
 * setIpPrior(), read its current IP through resolve(), rotate with switchNextIp() and demote or
 * drop it with remove().
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.httpdns.widget.NetUtils;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.security.Base64;
import com.netease.ntunisdk.core.security.DeviceInfoCache;

import java.util.ArrayList;

public class HttpDns {
    public volatile boolean initialized;
    public HttpDnsMap dnsMap = null;
    public volatile boolean dnsMapLoaded = false;

    // anycast ip, regard it as target anycast ip to fetch host ips
    public String anycastIp;
    /**
     * Becomes true only after a successful fetchAnycastIp(); from then on updateAnycastIp() makes
     * no more network calls in this process.
     */
    public volatile boolean anycastIpUpdated;

    // project id, sent as X-NTES-PROJECT header when fetching host ips
    public String jfGameId;

    /**
     * Invalidates the cached records whenever the reported network type differs from the last one
     * seen, so records resolved on one network are not served after switching to another.
     */
    public final DeviceInfoCache.NetworkManager.NetworkChangeListener networkListener = new DeviceInfoCache.NetworkManager.NetworkChangeListener() {
        // Starts at -1, so the first onConnected() with a real type counts as a change; init()
        // makes that first call, and if dnsMap is still null then, nothing is invalidated.
        private int lastNetworkType = -1;

        @Override
        public void onConnected(int type) {
            Logging.detail("onConnected: " + type);
            if (lastNetworkType != type) {
                Logging.detail("networkType before: " + lastNetworkType + ", after: " + type);
                if (null != dnsMap) {
                    dnsMap.invalidateDnsMap();
                }
            }
            lastNetworkType = type;
        }

        @Override
        public void onDisconnected() {
            Logging.detail("onDisconnected");
        }
    };

    public static HttpDns getInstance() {
        return HttpDns.SingletonHolder.INSTANCE;
    }

    public static final class SingletonHolder {
        public static final HttpDns INSTANCE = new HttpDns();
    }

    public void init(Context context) {
        Logging.detail("======>>> init HttpDns, " + getVersion());
        if (initialized) {
            return;
        }
        initialized = true;

        int networkType = DeviceInfoCache.getNetworkTypeInt();
        // -1 means no network type is known; otherwise the current type seeds the listener so only
        // a later change invalidates the map.
        if (networkType != -1) {
            networkListener.onConnected(networkType);
        }
        DeviceInfoCache.NetworkManager.getInstance().registerListener(networkListener);
        String cachedAnycastIp = null;
        if (null != context) {
            String result = context.getSharedPreferences(AnycastCache.CACHE_NAME, Context.MODE_PRIVATE).getString(AnycastCache.CACHE_KEY, "");
            if (!TextUtils.isEmpty(result)) {
                // The stored value is Base64 text written by AnycastCache.saveAnycastIp().
                cachedAnycastIp = new String(Base64.decode(result, 0));
            }
        }
        anycastIp = cachedAnycastIp;
        if (TextUtils.isEmpty(anycastIp)) {
            anycastIp = Consts.DEFAULT_ANYCAST_IP;
        }

        Logging.detail("======>>> initial anycast ip : " + anycastIp);
        if (!dnsMapLoaded && null == dnsMap) {
            dnsMap = HttpDnsMap.load(context);
            dnsMapLoaded = true;
        }
    }

    public boolean setIpPrior(Context context, String url) {
        if (null == context || !isDnsMapAvailable()) {
            return false;
        }

        HttpDnsEntry entry = getCachedEntry(url);
        // Returns true only on the false-to-true transition of a non-empty entry; an entry that is
        // already prior yields false.
        boolean ret = null != entry && !entry.isIpPrior && !entry.isIpsEmpty();
        if (ret) {
            entry.isIpPrior = true;
        }

        return ret;
    }

    public boolean switchNextIp(Context context, String url) {
        if (null == context) {
            return false;
        }

        HttpDnsEntry entry = getCachedEntry(url);
        // Rotation applies only to entries already marked prior that have a valid next IP; the
        // result then comes from entry.switchNextIp().
        boolean ret = null != entry && entry.isIpPrior && entry.nextIpValid();
        if (ret) {
            ret = entry.switchNextIp();
        }

        return ret;
    }

    public String getVersion() {
        return "1.6.1";
    }

    public HttpDnsEntry getCachedEntry(String url) {
        String host = NetUtils.getHost(url);
        HttpDnsEntry entry = null;
        if (!TextUtils.isEmpty(host) && isDnsMapAvailable()) {
            entry = dnsMap.records.get(host);
        }
        // Entries failing isEntryValid() are returned as null but stay in the map; remove() is
        // what deletes them.
        return (null != entry && entry.isEntryValid()) ? entry : null;
    }

    // get ip by url from the cached entries
    public ResolveDnsResult resolve(String url) {
        ResolveDnsResult result = null;
        try {
            String host = NetUtils.getHost(url);
            boolean isHttps = !TextUtils.isEmpty(url) && NetUtils.toLowerCase(url.trim()).startsWith("https");
            HttpDnsEntry entry = getCachedEntry(url);
            if (null != entry && entry.isIpPrior && entry.currentIpValid()) {
                result = new ResolveDnsResult(isHttps, url.replaceFirst(host, entry.getCurrentIp()), host, entry.getCurrentIp());
            }
        } catch (NullPointerException e) {
            Logging.logStacktrace(e);
        }
        return result;
    }

    public final boolean isDnsMapAvailable() {
        return initialized && null != dnsMap && null != dnsMap.records;
    }

    public boolean fetch(Context context, String url, boolean isPriorIp) {
        String host = NetUtils.getHost(url);
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        // Blocks on network calls: at most one successful anycast refresh per process, then the
        // host query against whatever anycastIp holds.
        updateAnycastIp(context);
        HttpDnsHandler.HttpDnsResponse response = new HttpDnsHandler().fetchHostAddress(anycastIp, host, jfGameId);
        ArrayList<String> addressList = null;
        boolean succeed = null != response && null != response.addrs && response.addrs.size() > 0;
        if (succeed) {
            addressList = response.addrs;
            if (null == dnsMap) {
                dnsMap = new HttpDnsMap();
            }
            // A new entry replaces any earlier one for the host, carrying the response TTL and the
            // caller's prior flag; the whole map is then written out.
            dnsMap.records.put(host, new HttpDnsEntry(addressList)
                    .setSyncState(true, response.ttl)
                    .setIpPrior(isPriorIp));
            dnsMap.dump(context);
            Logging.detail("======>>> new ip : " + addressList + ", domain : " + host);
        }

        return succeed;
    }

    public boolean remove(Context context, String url) {
        if (null == context || !isDnsMapAvailable()) {
            return false;
        }

        String host = NetUtils.getHost(url);
        HttpDnsEntry entry = TextUtils.isEmpty(host) ? null : dnsMap.records.get(host);
        boolean ret = null != entry;
        if (ret) {
            // A still-valid entry is only demoted, so its IPs stay cached for a later
            // setIpPrior(); an invalid one is deleted and the map persisted.
            if (entry.isEntryValid()) {
                entry.setIpPrior(false);
                Logging.detail("======>>> remain ip : " + entry);
            } else {
                dnsMap.records.remove(NetUtils.getHost(url));
                dnsMap.dump(context);
                Logging.detail("======>>> delete ip : " + entry);
            }
        }
        return ret;
    }

    public void setJfGameId(String jfGameId) {
        Logging.detail("setJfGameId: " + jfGameId);
        this.jfGameId = jfGameId;
    }

    public void updateAnycastIp(Context context) {
        if (anycastIpUpdated) {
            return;
        }

        HttpDnsServer server = new HttpDnsServer();
        String newAnycastIp = server.fetchAnycastIp(Consts.HTTP_DNS_ENTRY_URL);
        // On an empty or null result the flag stays false, so the next fetch() retries the lookup.
        if (!TextUtils.isEmpty(newAnycastIp)) {
            anycastIp = newAnycastIp;
            AnycastCache.saveAnycastIp(context, newAnycastIp);
            anycastIpUpdated = true;
            Logging.detail("======>>> updated anycast ip : " + newAnycastIp);
        }
    }

    public static final class AnycastCache {
        /**
         * The preference file and key names are stored in encoded form.
         */
        public static final String CACHE_NAME = NetUtils.base64Encode("httpdns.anycast.cache");
        public static final String CACHE_KEY = NetUtils.base64Encode("httpdns.anycast.cache.key");

        public static void saveAnycastIp(Context context, String anycastIp) {
            if (null == context) {
                return;
            }
            SharedPreferences.Editor editor = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(CACHE_KEY, Base64.encodeToString(anycastIp.getBytes(), 0)).apply();
        }
    }
}
