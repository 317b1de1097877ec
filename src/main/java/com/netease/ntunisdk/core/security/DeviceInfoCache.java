package com.netease.ntunisdk.core.security;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.ntunisdk.core.httpdns.widget.NetUtils;

/** The device's network, for the SDKs that know the app's context. */
public class DeviceInfoCache {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The active network's type (ConnectivityManager.TYPE_*), -1 without a network or before init. */
    public static int getNetworkTypeInt() {
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /** Tells its listeners when the network type changes. */
    public static class NetworkManager {
        private static final NetworkManager INSTANCE = new NetworkManager();

        public static NetworkManager getInstance() {
            return INSTANCE;
        }

        /** Does nothing before init. */
        public void registerListener(NetworkChangeListener listener) {
            if (context != null) {
                NetUtils.registerNetworkStatusChangedListener(context, listener);
            }
        }

        public interface NetworkChangeListener extends NetUtils.OnNetworkStatusChangedListener {
        }
    }
}
