package com.netease.mpay.widget;

import java.net.InetAddress;

/**
 * The network test's route and reachability check of the server: it starts when a listener is
 * set and hands each line to it, until it is done or reset.
 */
public class NetTestLogger {
    private static final int PINGS = 4;
    private static final int TIMEOUT_MS = 1000;

    public interface LogListener {
        void onLog(String record);
    }

    private volatile LogListener listener;

    public void setListener(LogListener logListener) {
        listener = logListener;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ping(NetInfo.serverHost());
            }
        });
    }

    private void ping(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            for (int i = 0; i < PINGS && listener != null; i++) {
                long start = System.currentTimeMillis();
                boolean reachable = address.isReachable(TIMEOUT_MS);
                log("ping " + address.getHostAddress() + ": " + (reachable ? (System.currentTimeMillis() - start) + " ms" : "timeout"));
            }
        } catch (Exception e) {
            log("ping " + host + ": failed (" + e.getClass().getSimpleName() + ")");
        }
    }

    private void log(String record) {
        LogListener current = listener;
        if (current != null) {
            current.onLog(record);
        }
    }

    /** Stops the check; no more lines are handed on. */
    public void reset() {
        listener = null;
    }
}
