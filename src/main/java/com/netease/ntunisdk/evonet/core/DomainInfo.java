/*
 * Holds one domain's failover state, which the switch methods move between local DNS (the start),
 * a direct address and a fallback domain. Addresses come from setIps and fallbacks from
 * setFallbackDomains, and each is chosen by an index. getCurrentActiveIp and
 * getCurrentFallbackDomain give null unless their mode is active and the index is in range.
 */
package com.netease.ntunisdk.evonet.core;

import java.util.ArrayList;
import java.util.List;

/**
 * How a domain is reached after its requests failed: by the system's DNS, directly at one of its addresses, or
 * through one of its fallback domains; with the addresses, the fastest of them, and the fallbacks to try.
 */
public class DomainInfo {
    private enum Status { LOCAL_DNS, IP_DIRECT, FALLBACK_DOMAIN }

    /** Which step of a fallback domain's failure comes next: 1 its addresses, 2 the next fallback. */
    public static class FailoverState {
        /**
         * Starts at step 1, the addresses.
         */
        private int currentSubStage = 1;

        public int getCurrentSubStage() {
            return currentSubStage;
        }

        public void setCurrentSubStage(int subStage) {
            currentSubStage = subStage;
        }
    }

    private final String domain;
    /**
     * The url's port, or its scheme's default; SpeedTestManager connects to it.
     */
    final int port;
    private Status status = Status.LOCAL_DNS;
    private final List<String> ips = new ArrayList<>();
    /**
     * Index into ips of the address in use; bestIpIndex is the fastest one the speed test found.
     */
    private int ipIndex;
    private int bestIpIndex;
    private final List<String> fallbackDomains = new ArrayList<>();
    /**
     * Index of the fallback in use, or of the next one before any switch.
     */
    private int fallbackIndex;
    private final FailoverState failoverState = new FailoverState();

    DomainInfo(String domain, int port) {
        this.domain = domain;
        this.port = port;
    }

    public String getDomain() {
        return domain;
    }

    public String getStatusName() {
        return status.name();
    }

    public String getCurrentActiveIp() {
        return isIpMode() && ipIndex < ips.size() ? ips.get(ipIndex) : null;
    }

    public String getCurrentFallbackDomain() {
        return isFallbackDomain() && fallbackIndex < fallbackDomains.size() ? fallbackDomains.get(fallbackIndex) : null;
    }

    public FailoverState getFailoverState() {
        return failoverState;
    }

    public boolean isIpMode() {
        return status == Status.IP_DIRECT;
    }

    public boolean isFallbackDomain() {
        return status == Status.FALLBACK_DOMAIN;
    }

    /**
     * New addresses restart both indexes at the first one and forget any earlier best.
     */
    synchronized void setIps(List<String> addresses) {
        ips.clear();
        ips.addAll(addresses);
        ipIndex = 0;
        bestIpIndex = 0;
    }

    /**
     * Returns a copy, so a speed test can loop over it while addresses are dropped.
     */
    synchronized List<String> getIps() {
        return new ArrayList<>(ips);
    }

    synchronized void setBestIp(int index) {
        bestIpIndex = index;
    }

    synchronized void setFallbackDomains(List<String> domains) {
        fallbackDomains.clear();
        fallbackDomains.addAll(domains);
        fallbackIndex = 0;
    }

    /** The address in use failed: it is dropped. */
    synchronized void dropCurrentIp() {
        if (ipIndex < ips.size()) {
            ips.remove(ipIndex);
        }
        // Removing shifts later addresses down, so both indexes restart at 0: with [a,b,c] at
        // index 1, dropping b leaves [a,c], the next try is a, and the best must be measured
        // again.
        ipIndex = 0;
        bestIpIndex = 0;
    }

    /**
     * A speed test needs at least two addresses to compare.
     */
    public boolean supportSpeedTest() {
        return ips.size() > 1;
    }

    public boolean hasValidIp() {
        return !ips.isEmpty();
    }

    public synchronized boolean switchToFirstIpDirect() {
        ipIndex = 0;
        return switchToIpDirect();
    }

    public synchronized boolean switchToIpDirect() {
        // False leaves the mode unchanged, for example once every address has been dropped.
        if (ipIndex >= ips.size()) {
            return false;
        }
        status = Status.IP_DIRECT;
        return true;
    }

    public synchronized boolean switchToBestIpDirect() {
        // bestIpIndex stays 0 until a speed test sets it, so without a test this is the first
        // address.
        ipIndex = bestIpIndex;
        return switchToIpDirect();
    }

    /** A fallback not yet tried is left. */
    public synchronized boolean hasMoreFallbackDomains() {
        // In fallback mode the current fallback is used up, so another must follow it; before
        // that, the one at fallbackIndex still counts. With two fallbacks: at index 0 before
        // switching, 0<2; in fallback mode, 1<2; at index 1 in fallback mode, 2<2 is false.
        return (isFallbackDomain() ? fallbackIndex + 1 : fallbackIndex) < fallbackDomains.size();
    }

    /**
     * Does not advance the index; nextFallbackDomain does that.
     */
    public synchronized boolean switchToFallbackDomain() {
        if (fallbackIndex >= fallbackDomains.size()) {
            return false;
        }
        status = Status.FALLBACK_DOMAIN;
        return true;
    }

    public synchronized void nextFallbackDomain() {
        // Has no bound: past the end, switchToFallbackDomain returns false and
        // getCurrentFallbackDomain returns null.
        fallbackIndex++;
    }

    /**
     * Keeps the addresses, fallbacks and indexes for a later switch.
     */
    public synchronized void switchToLocalDns() {
        status = Status.LOCAL_DNS;
    }
}
