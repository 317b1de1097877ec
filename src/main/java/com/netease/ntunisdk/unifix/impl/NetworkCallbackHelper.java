/*
 * Lazily created singleton that builds a NetworkCallbackImpl and registers it with the system
 * ConnectivityManager, and can later unregister that same object. The callback is kept in a field
 * so that unregistering passes the exact instance that was registered. Each registration replaces
 * the field with a new callback.
 */
package com.netease.ntunisdk.unifix.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;

import com.netease.ntunisdk.unifix.util.Logger2;

public final class NetworkCallbackHelper {
    private final static String TAG = "NetworkCallbackHelper";
    private static NetworkCallbackHelper instance = null;
    public NetworkCallbackImpl networkCallback = null;

    private NetworkCallbackHelper(){}

    public static NetworkCallbackHelper getInstance() {
        Logger2.logDebug(TAG, "getInstance");
        // Created on first call.
        if (instance == null) {
            instance = new NetworkCallbackHelper();
        }
        return instance;
    }

    private void registerNetworkCallback(Context context) {
        try {
            Logger2.logDebug(TAG, "registerNetworkCallback");
            networkCallback = new NetworkCallbackImpl(context);
            // No transport is added to the request, so callbacks can come for Wi-Fi, cellular or
            // other networks, which NetworkCallbackImpl tells apart itself.
            NetworkRequest multiNetworkRequest = new NetworkRequest.Builder()
                    .build();

            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // If the service is unavailable, the callback is still stored in networkCallback but
            // is not registered.
            if(connMgr != null) {
                connMgr.registerNetworkCallback(multiNetworkRequest, networkCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNetworkCallback(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Skipped when no callback was ever created.
            if(connectivityManager != null && this.networkCallback != null) {
                Logger2.logDebug(TAG, "unregisterNetworkCallback");
                connectivityManager.unregisterNetworkCallback(this.networkCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
