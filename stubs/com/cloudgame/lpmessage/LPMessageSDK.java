/*
 * Stand-in for the cloud-game message SDK (com.cloudgame.lpmessage, outside code that is not served). Its cloud host,
 * which runs the game and carries messages between it and the player's side, is not part of this project: a process
 * runs in the cloud once a host has connected ({@link #connectHost}). The host's messages go to the app's handler on
 * the main thread, each with an id of its own; what the app sends goes to the host, and the send listener gets the
 * result with the message's id (false when no host is connected).
 */
package com.cloudgame.lpmessage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class LPMessageSDK {
    /** The cloud host's side of the channel. */
    public interface Host {
        void onMessage(String packageName, String mid, String payload);
    }

    private static final String TAG = "LPMessageSDK";
    private static LPMessageSDK instance;
    private static Host host;

    private final String packageName;
    private final AtomicInteger nextMid = new AtomicInteger();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LPMessageHandler handler;
    private boolean logEnabled;

    private LPMessageSDK(String packageName) {
        this.packageName = packageName;
    }

    public static synchronized LPMessageSDK getInstance(Activity activity, String packageName) {
        if (instance == null) {
            instance = new LPMessageSDK(packageName);
        }
        return instance;
    }

    /** The cloud host connects (null: it disconnects). */
    public static synchronized void connectHost(Host cloudHost) {
        host = cloudHost;
    }

    /** The cloud host sends a message to the app. */
    public static void hostSend(String payload) {
        LPMessageSDK sdk = instance;
        if (sdk != null && sdk.handler != null && host != null) {
            LPMessageInfo info = new LPMessageInfo("h" + sdk.nextMid.incrementAndGet(), payload);
            sdk.main.post(() -> sdk.handler.onReceiveMessage(info));
        }
    }

    public boolean lpIsRunningCloud() {
        return host != null;
    }

    public void lpSetLogEnable(boolean enable) {
        logEnabled = enable;
    }

    public void lpSetMessageHandler(LPMessageHandler messageHandler) {
        handler = messageHandler;
    }

    public void lpSendMessage(String payload, LPSendListener listener) {
        String mid = "a" + nextMid.incrementAndGet();
        Host cloudHost = host;
        if (cloudHost != null) {
            cloudHost.onMessage(packageName, mid, payload);
        }
        if (logEnabled) {
            Log.d(TAG, "send " + mid + ": " + payload);
        }
        listener.onResult(cloudHost != null, mid);
    }

    public void lpDisconnect() {
        handler = null;
        connectHost(null);
    }
}
