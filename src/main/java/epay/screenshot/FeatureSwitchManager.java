/*
 * Tells whether network performance monitoring is on, read from the remote config key npmEnabled,
 * through one shared instance.
 */
package epay.screenshot;

import android.content.Context;

import com.netease.epay.sdk.base.qconfig.ConfigQuery;

/**
 * The SDK's feature switches, from its remote configs.
 */
public class FeatureSwitchManager {
    private static final FeatureSwitchManager INSTANCE = new FeatureSwitchManager();

    public static FeatureSwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean isNpmEnabled(Context context) {
        // Only the exact string "true" turns it on. A missing key or any other value means off,
        // and context is unused.
        return "true".equals(ConfigQuery.getInstance().query("npmEnabled"));
    }
}
