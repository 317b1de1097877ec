package com.netease.ntunisdk.core.httpdns;

import java.util.ArrayList;
import java.util.List;

/**
 * A host's addresses from HTTP DNS, the one in use, whether requests use it instead of the system DNS (IP-prior),
 * and how long the addresses hold (ttl seconds from the sync).
 */
public class HttpDnsEntry {
    public final List<String> ips;
    public boolean isIpPrior;
    private int index;
    private boolean synced;
    private long syncTime;
    private int ttl;

    public HttpDnsEntry(List<String> ips) {
        this.ips = new ArrayList<>(ips);
    }

    public HttpDnsEntry setSyncState(boolean synced, int ttl) {
        this.synced = synced;
        this.ttl = ttl;
        syncTime = System.currentTimeMillis();
        return this;
    }

    /** For an entry read back from storage. */
    public HttpDnsEntry setSyncTime(long syncTime) {
        this.syncTime = syncTime;
        return this;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public int getTtl() {
        return ttl;
    }

    public HttpDnsEntry setIpPrior(boolean ipPrior) {
        isIpPrior = ipPrior;
        return this;
    }

    /** Synced and within its ttl. */
    public boolean isEntryValid() {
        return synced && System.currentTimeMillis() < syncTime + ttl * 1000L;
    }

    public boolean isIpsEmpty() {
        return ips.isEmpty();
    }

    public boolean currentIpValid() {
        return index < ips.size();
    }

    public boolean nextIpValid() {
        return index + 1 < ips.size();
    }

    public boolean switchNextIp() {
        if (!nextIpValid()) {
            return false;
        }
        index++;
        return true;
    }

    public String getCurrentIp() {
        return currentIpValid() ? ips.get(index) : null;
    }

    /** Marks the addresses stale. */
    public void invalidate() {
        synced = false;
    }

    @Override
    public String toString() {
        return ips + (isIpPrior ? " prior " : " ") + getCurrentIp();
    }
}
