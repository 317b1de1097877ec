/*
 * Tracks connectivity changes for a set of listeners and offers small string helpers for URLs.
 * Adding and removing listeners is posted to the main looper as RegisterListenerTask and
 * UnregisterListenerTask, which change the single receiver's listener set on that thread. The
 * receiver stays registered with the context only while that set is non-empty. Each connectivity
 * broadcast schedules a re-read of the network type one second later, and listeners hear about it
 * only when the type differs from the last stored value.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.core.security.Base64;
import com.netease.ntunisdk.core.security.DeviceInfoCache;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Locale;

/**
 * network util method
 */
public class NetUtils {

    /**
     * 注册网络切换监听
     */
    public static void registerNetworkStatusChangedListener(Context ctx, OnNetworkStatusChangedListener l) {
        // The set changes on the main thread, the same thread that runs the delayed callbacks that
        // loop over it; a null listener posts nothing.
        try {
            NetworkChangedReceiver receiver = NetworkChangedReceiver.InstanceHolder.INSTANCE;
            if (l != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new RegisterListenerTask(receiver, l, ctx));
            }
        } catch (Throwable e) {
            Logging.logStacktrace(e);
        }
    }

    /**
     * 注销网络监听器
     */
    public static void unregisterNetworkStatusChangedListener(Context ctx, OnNetworkStatusChangedListener l) {
        // Removal is posted to the same main looper, so it runs after any registration posted
        // earlier; a null listener posts nothing.
        try {
            NetworkChangedReceiver receiver = NetworkChangedReceiver.InstanceHolder.INSTANCE;
            if (l != null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new UnregisterListenerTask(receiver, l, ctx));
            }
        } catch (Throwable e) {
            Logging.logStacktrace(e);
        }
    }

    public static final class NetworkChangedReceiver extends BroadcastReceiver {
        public static final int DEFAULT_NETWORK_TYPE = 0;
        /**
         * Last network type seen. RegisterListenerTask seeds it when the first listener is added,
         * and the delayed callback updates it; comparing against it suppresses repeat
         * notifications.
         */
        public int networkType;
        public HashSet<OnNetworkStatusChangedListener> listeners = new HashSet<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // wait a moment so the new network state has settled before it is read
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int type = DeviceInfoCache.getNetworkTypeInt();
                        // A second broadcast that reads the same type, for example 1 followed by
                        // 1, notifies nobody.
                        if (networkType == type) {
                            return;
                        }
                        networkType = type;

                        // A type of -1 is reported as a disconnect; any other value goes to
                        // onConnected with that value.
                        if (networkType == -1) {
                            for (OnNetworkStatusChangedListener l : listeners) {
                                l.onDisconnected();
                            }
                        } else {
                            for (OnNetworkStatusChangedListener l : listeners) {
                                l.onConnected(type);
                            }
                        }
                    }
                }, 1000);
            }
        }


        public static final class InstanceHolder {
            /**
             * The single receiver is created on first access to InstanceHolder. Both tasks
             * register and unregister this same object.
             */
            public static final NetworkChangedReceiver INSTANCE = new NetworkChangedReceiver();
        }
    }

    public interface OnNetworkStatusChangedListener {

        void onConnected(int networkType);

        void onDisconnected();
    }

    /**
     * Return the URL-encoded base64 of a String
     */
    public static String base64Encode(String entity) {
        if (entity == null) {
            return null;
        }

        try {
            // Base64-encodes the platform-default bytes of the string, strips any newlines, then
            // URL-encodes the result as UTF-8.
            return URLEncoder.encode(Base64.encodeToString(entity.getBytes(), 8).replace("\n", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Runs only if UTF-8 is reported as unsupported: same steps, but through the
            // single-argument URLEncoder.encode.
            return URLEncoder.encode(Base64.encodeToString(entity.getBytes(), 8).replace("\n", ""));
        }
    }

    /**
     * Return the host of a url.
     * @return host
     */
    public static String getHost(String urlString) {
        try {
            URL url = new URL(urlString);
            return url.getHost();
        } catch (MalformedURLException e) {
            Logging.logStacktrace(e);
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }

        // Any parse failure, including a null urlString, yields an empty string rather than null.
        return "";
    }

    public static String toLowerCase(String input) {
        // Null and empty input come back unchanged; Locale.ENGLISH keeps the case mapping
        // independent of the device locale.
        if (!TextUtils.isEmpty(input)) {
            return input.toLowerCase(Locale.ENGLISH);
        } else {
            return input;
        }
    }
}
