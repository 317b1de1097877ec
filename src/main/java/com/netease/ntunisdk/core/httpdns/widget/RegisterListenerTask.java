/*
 * Runs on the main looper to add one listener to the shared receiver's set. It registers the
 * receiver for connectivity broadcasts only when the set grows from empty to one entry.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.ntunisdk.core.security.DeviceInfoCache;

public final class RegisterListenerTask implements Runnable {
    public final NetUtils.NetworkChangedReceiver receiver;
    public final NetUtils.OnNetworkStatusChangedListener listener;
    public final Context context;

    @Override
    public final void run() {
        int oldSize = receiver.listeners.size();
        receiver.listeners.add(listener);
        // Adding a listener that is already in the set leaves the size unchanged, so the receiver
        // is never registered twice. networkType is seeded before registering, so the first
        // broadcast compares against the current type.
        if(oldSize==0 && receiver.listeners.size()==1){
            receiver.networkType = DeviceInfoCache.getNetworkTypeInt();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(NetUtils.NetworkChangedReceiver.InstanceHolder.INSTANCE, intentFilter);
        }
    }

    public RegisterListenerTask(NetUtils.NetworkChangedReceiver receiver, NetUtils.OnNetworkStatusChangedListener listener, Context context) {
        this.receiver = receiver;
        this.listener = listener;
        this.context = context;
    }
}
