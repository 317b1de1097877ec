/*
 * Holds the process-wide HTTP client as a lazily created singleton and groups shared network
 * types: the method parser that maps names to the 0/1 codes used by HttpRequest, the response
 * listener interface and a response data holder.
 */
package com.netease.mpay.widget.net;

import android.text.TextUtils;

import java.util.HashMap;

public class NetworkManager {
    private static NetworkManager instance;
    private BaseHttpClient client;
    private NetworkManager() {
        client = new HttpUrlConnectionClient();
    }
    /**
     * Synchronized so concurrent first calls create only one NetworkManager; callers get its
     * HttpUrlConnectionClient, never the manager itself.
     */
    public synchronized static BaseHttpClient getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance.client;
    }

    public static boolean isAvailable() {
        return true;
    }

    public abstract static class HttpMethodParser {
        /**
         * Returns 0 for GET, 1 for POST and -1 for anything else.
         */
        public static int parseMethod(String method) {
            if (!TextUtils.isEmpty(method)) {
                // Case is ignored: "post" gives 1, while "PUT", an empty string or null give -1.
                String upperMethod = method.toUpperCase();
                if ("GET".equals(upperMethod)) {
                    return 0;
                } else if ("POST".equals(upperMethod)) {
                    return 1;
                }
            }
            return -1;
        }
    }


    public interface ResponseListener {
        public void onStart();
        public void onError(int errorCode, String errorMessage);
        public boolean shouldRetry();
        public void onFinish();
    }

    public final static class ResponseData {
        public int code;
        public byte[] body;
        public HashMap headers;
    }
}
