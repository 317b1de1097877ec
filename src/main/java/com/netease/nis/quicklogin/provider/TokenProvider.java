/*
 * Fetches a login token from a carrier endpoint that each subclass names through tokenUrl.
 * requestToken builds a form signed with the app secret and sends it through post, which blocks on
 * the network on the calling thread. It then parses the JSON body and reports the result to the
 * listener before returning. The static helpers post, enc and md5 keep no state and can be used
 * alone.
 */
package com.netease.nis.quicklogin.provider;

import android.content.Context;

import com.netease.nis.quicklogin.listener.QuickLoginListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Fetches the carrier's token for the device's number with the carrier app's key and secret; each service type
 * asks its own endpoint. The answer goes to the listener on the calling thread.
 */
public abstract class TokenProvider {
    protected final Context context;
    protected final String appKey;
    protected final String appSecret;

    protected TokenProvider(Context context, String appKey, String appSecret) {
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /** The endpoint that gives the token for the operator. */
    protected abstract String tokenUrl(String operatorType);

    public void requestToken(Context ctx, String operatorType, String appId, QuickLoginListener listener) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The secret is sent only inside the MD5 sign. For example, appId "a", appKey "k",
        // timestamp "1000" and secret "s" give md5("ak1000s"). The timestamp is left unencoded
        // because it holds only digits.
        String form = "appId=" + enc(appId) + "&appKey=" + enc(appKey) + "&operatorType=" + enc(operatorType)
                + "&timestamp=" + timestamp + "&sign=" + md5(appId + appKey + timestamp + appSecret);
        // An empty body from post makes the JSONObject constructor throw, so the listener is not
        // called.
        JSONObject answer = new JSONObject(post(tokenUrl(operatorType), form));
        // optInt gives 0 when "code" is missing, so such an answer goes to the error branch with
        // code 0.
        if (answer.optInt("code") == 200) {
            // getString throws when "accessToken" is absent, so the exception leaves requestToken
            // and neither listener method runs.
            listener.onGetTokenSuccess(appId, answer.getString("accessToken"));
        } else {
            listener.onGetTokenError(appId, answer.optInt("code"), answer.optString("msg"));
        }
    }

    /** POSTs the form and returns the answer's body, whatever its status. */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // Statuses of 400 and above are read from the error stream. That stream can be null,
            // so the loop's null guard yields an empty body.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, and the test for a value greater than 0 ends the
            // loop.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public static String enc(String value) throws Exception {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            // Masking with 0xFF keeps negative bytes to two digits: byte -1 becomes "ff", not a
            // sign-extended value. The result is 32 lowercase hex characters.
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
