package epay.screenshot;

import com.netease.epay.sdk.base.npm.NpmObserver;

/**
 * Judges the network fast when the last measured answer came at 100 KB/s or more.
 */
public class NetworkSpeedMonitor implements NpmObserver {
    private volatile boolean highSpeed;

    @Override
    public void onCall(String url, long bytes, long millis) {
        if (bytes > 0) {
            highSpeed = bytes * 1000 / Math.max(millis, 1) >= 100 * 1024;
        }
    }

    public boolean isHighSpeed() {
        return highSpeed;
    }
}
