/*
 * Every check returns one line of text, and a failure becomes a "failed (ExceptionName)" line
 * instead of an exception. The DNS and HTTP checks do network work and block the caller. On
 * Android that work must run off the main thread. Both checks take their host from serverHost,
 * which NetTestLogger uses as well.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.os.Build;

import com.netease.mpay.ServerAddress;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The network test's checks, each a line of text: the device's clock, the server's name lookup,
 * an HTTP request to the server, and the device and network of the closing report.
 */
public final class NetInfo {
    /**
     * The limit is set once for connecting and once for reading, so one HTTP check can wait about
     * ten seconds.
     */
    private static final int TIMEOUT_MS = 5000;

    private NetInfo() {
    }

    public static String getLocalTimeInfo() {
        // Locale.US keeps the digits ASCII whatever the device language is. The time is in the
        // default zone, and the line names that zone.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return "local time: " + now + " " + TimeZone.getDefault().getID();
    }

    public static String getDnsInfo() {
        String host = serverHost();
        try {
            StringBuilder out = new StringBuilder("dns " + host + ":");
            // Each address the name resolves to is added after a space.
            for (InetAddress address : InetAddress.getAllByName(host)) {
                out.append(' ').append(address.getHostAddress());
            }
            return out.toString();
        } catch (Exception e) {
            return "dns " + host + ": failed (" + e.getClass().getSimpleName() + ")";
        }
    }

    public static String getHttpInfo() {
        String url = ServerAddress.getApiPrefix();
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request and waits for the status. Any status, 404 or 500
            // too, gives a line with its code, and only an exception gives "failed".
            int code = connection.getResponseCode();
            // The elapsed time covers name lookup and connecting as well as the response.
            return "http " + url + ": " + code + " in " + (System.currentTimeMillis() - start) + " ms";
        } catch (Exception e) {
            return "http " + url + ": failed (" + e.getClass().getSimpleName() + ")";
        } finally {
            if (connection != null) {
                // The connection is released in finally, whether the request succeeded or threw.
                connection.disconnect();
            }
        }
    }

    public static String buildReport(Context context) {
        return "device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + ", network: " + ConnectionChecker.getNetworkType(context);
    }

    /**
     * When the prefix does not parse as a URL, the whole prefix is used as the host.
     */
    static String serverHost() {
        try {
            return new URL(ServerAddress.getApiPrefix()).getHost();
        } catch (Exception e) {
            return ServerAddress.getApiPrefix();
        }
    }
}
