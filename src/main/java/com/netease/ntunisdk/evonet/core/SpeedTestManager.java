/*
 * Times a TCP connect to each address on the domain's port and records the fastest index in its
 * DomainInfo.
 */
package com.netease.ntunisdk.evonet.core;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/** Times a connection to each of a domain's addresses; the fastest becomes its best. */
public class SpeedTestManager {
    private static final SpeedTestManager INSTANCE = new SpeedTestManager();

    public static SpeedTestManager getInstance() {
        return INSTANCE;
    }

    public void performSpeedTest(DomainInfo domainInfo) {
        // A snapshot, so the indexes given to setBestIp refer to this list.
        List<String> ips = domainInfo.getIps();
        long best = Long.MAX_VALUE;
        for (int i = 0; i < ips.size(); i++) {
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                // Each attempt waits at most 2000 ms, one after another on the calling thread, so
                // three dead addresses take about 6 s.
                socket.connect(new InetSocketAddress(ips.get(i), domainInfo.port), 2000);
                long time = System.nanoTime() - start;
                // Strictly less, so on a tie the earlier address stays best; failed connects never
                // set it, and if all fail the best is left as it was.
                if (time < best) {
                    best = time;
                    domainInfo.setBestIp(i);
                }
            } catch (Exception e) {
                // unreachable: not the best
            }
        }
    }
}
