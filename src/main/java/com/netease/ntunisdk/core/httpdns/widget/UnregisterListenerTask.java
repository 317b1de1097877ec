/*
 * Runs on the main looper to remove one listener from the shared receiver, and unregisters the
 * receiver from the given context only when the last listener leaves.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import android.content.Context;

public final class UnregisterListenerTask implements Runnable {
    public final NetUtils.NetworkChangedReceiver receiver;
    public final NetUtils.OnNetworkStatusChangedListener listener;
    public final Context context;

    @Override
    public final void run() {
        int oldSize = receiver.listeners.size();
        receiver.listeners.remove(listener);
        // Removing a listener that is not in the set leaves the size unchanged, so
        // unregisterReceiver is not called.
        if(oldSize==1 && receiver.listeners.size()==0){
            context.unregisterReceiver(NetUtils.NetworkChangedReceiver.InstanceHolder.INSTANCE);
        }
    }

    public UnregisterListenerTask(NetUtils.NetworkChangedReceiver receiver, NetUtils.OnNetworkStatusChangedListener listener, Context context) {
        this.receiver = receiver;
        this.listener = listener;
        this.context = context;
    }
}
