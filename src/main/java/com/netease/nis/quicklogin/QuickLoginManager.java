/*
 * Copies app credentials and a service type from a QuickLoginConfig at construction, then routes
 * token requests to a TokenProvider chosen on first use. requestToken asks getProvider, which
 * builds a provider for service types 1, 2 or 3 and caches it in the public provider field. Any
 * other type leaves the provider null, and the request then returns without calling the listener.
 * Exceptions thrown while requesting are logged and reported to the listener with code -6 and the
 * appId.
 */
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.basesdk.Logger;
import com.netease.nis.quicklogin.provider.DirectTokenProvider;
import com.netease.nis.quicklogin.provider.ProxyTokenProvider;
import com.netease.nis.quicklogin.provider.SimAwareTokenProvider;
import com.netease.nis.quicklogin.provider.TokenProvider;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public final class QuickLoginManager {
    public TokenProvider provider;
    public final Context context;
    public final boolean simEnabled;
    public final String appId;
    public final String appKey;
    public final String appSecret;
    public final int serviceType;


    /**
     * Values are read once by the manager's constructor, so changing a config later does not
     * affect an existing manager.
     */
    public static class QuickLoginConfig {
        public boolean simEnabled;
        public String appId;
        public String appKey;
        public String appSecret;
        public int serviceType;

        public static boolean getSimEnabled(QuickLoginConfig config) {
            return config.simEnabled;
        }

        public static String getAppId(QuickLoginConfig config) {
            return config.appId;
        }

        public static String getAppKey(QuickLoginConfig config) {
            return config.appKey;
        }

        public static String getAppSecret(QuickLoginConfig config) {
            return config.appSecret;
        }

        public static int getServiceType(QuickLoginConfig config) {
            return config.serviceType;
        }
    }

    /**
     * config must be non-null, since each static getter reads a field from it directly.
     */
    public QuickLoginManager(Context context, QuickLoginConfig config) {
        this.context = context;
        this.simEnabled = QuickLoginConfig.getSimEnabled(config);
        this.appId = QuickLoginConfig.getAppId(config);
        this.appKey = QuickLoginConfig.getAppKey(config);
        this.appSecret = QuickLoginConfig.getAppSecret(config);
        this.serviceType = QuickLoginConfig.getServiceType(config);
    }

    public void requestToken(String operatorType, QuickLoginTokenListener listener) {
        try {
            // The second getProvider call returns the field cached by the first, so no second
            // provider is built.
            if (getProvider() != null)
                getProvider().requestToken(this.context, operatorType, this.appId, listener);
        } catch (Exception e) {
            Logger.e(e.getMessage());
            // The listener receives the exception's toString, which includes its class name, while
            // the log gets only the message.
            listener.onGetTokenError(this.appId, -6, e.toString());
        }

    }

    // Lazily creates the token provider matching the configured service type
    public final TokenProvider getProvider() {
        if (this.provider != null)
            return this.provider;
        // Example: serviceType 1 with simEnabled true builds a SimAwareTokenProvider. Only that
        // provider takes appSecret before appKey and also receives the SIM flag.
        if (this.serviceType == 2) {
            this.provider = new DirectTokenProvider(this.context, this.appKey, this.appSecret);
        } else if (this.serviceType == 1) {
            this.provider = new SimAwareTokenProvider(this.context, this.appSecret, this.appKey, this.simEnabled);
        } else if (this.serviceType == 3) {
            this.provider = new ProxyTokenProvider(this.context, this.appKey,this.appSecret);
        }
        // For an unmatched type the null result is not cached, so each later call runs the checks
        // again.
        return this.provider;
    }
}
