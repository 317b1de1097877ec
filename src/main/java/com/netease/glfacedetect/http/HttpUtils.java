/*
 * Sends signed JSON POST requests off the main thread and turns the replies into result objects.
 * postHttps wraps a body, or a map converted to JSON, in an HttpTask, whose background step calls
 * postHttpsInternal and whose completion step hands the GLResp to the callback. postHttpsInternal
 * collects device, token, version and nonce values, has the URL signed with them, opens the signed
 * URL, sends matching headers and reads the body, turning each failure into a GLCommError instead
 * of throwing. transform then parses a GLResp's text and can convert its result field through a
 * Processor.
 */
package com.netease.glfacedetect.http;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.cc.common.log.CLog;
import com.netease.glfacedetect.http.result.GLCommError;
import com.netease.glfacedetect.http.result.GLProtoResult;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.HttpCallback;
import com.netease.glfacedetect.http.result.JsonOrgUtils;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.glfacedetect.video.utils.DLog;
import com.netease.nep.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpUtils {

    private final static int CONNECT_TIME_OUT_DEFAULT = 15000; // 15s

    private final static int READ_TIME_OUT_DEFAULT = 30000; // 30s

    public static final String TAG = "http";

    /**
     * Returns the ten-zero placeholder when no context has been registered or the lookup throws,
     * so callers get a value rather than an exception in those cases.
     */
    public static String getAndroidID() {
        Context context = GLFaceDetectProfile.getContext();
        if (context == null) {
            return "0000000000";
        }
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DLog.e(TAG, "fail to get android id");
        return "0000000000";
    }

    /**
     * Builds the values handed to the signer; it runs once per request, so each request gets a
     * fresh nonce. The token entry is left out entirely when no token is set.
     */
    private static HashMap getSignExtraInfos() {
        HashMap map = new HashMap();
        map.put("Cer-ClientType", "50");
        map.put("Cer-Device", getAndroidID());
        if (!TextUtils.isEmpty(GLFaceDetectProfile.getToken())) {
            map.put("Cer-Token", GLFaceDetectProfile.getToken());
        }
        map.put("Cer-Version", "1.2.2");

        // nonce: timestamp followed by 24 random digits
        StringBuilder builder = new StringBuilder();
        builder.append(System.currentTimeMillis());
        // The literal separator sits between the millisecond timestamp and the digits, and each
        // digit is drawn from 0 to 9 with SecureRandom.
        builder.append("_-");
        SecureRandom random = new SecureRandom();
        int randomSize = 24;
        for (int i = 0; i < randomSize; ++i) {
            builder.append(random.nextInt(10));
        }

        map.put("Cer-Nonce", builder.toString());
        // System.getProperty returns null when the property is unset, which leaves a null value
        // under User-Agent; any exception is ignored so signing still proceeds.
        try {
            String u = System.getProperty("http.agent");
            map.put("User-Agent", u);
        } catch (Exception e) {

        }
        return map;
    }

    /**
     * Reads the whole stream as UTF-8 line by line; readLine drops line terminators, so a
     * multi-line body comes back joined with no separators, then trimmed. Returns null on any read
     * or decoding failure, and the reader is closed in both cases.
     */
    public static String is2String(InputStream in) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString().trim();
        } catch (Exception e) {
            DLog.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    DLog.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread, so
     * the callback may touch UI. The delivered GLResp is never null, because postHttpsInternal
     * returns an error GLResp on every failure path.
     */
    public static class HttpTask extends AsyncTask<Void, Void, GLResp> {

        String url;

        String param;

        HttpCallback httpCallback;

        public HttpTask(String url, String param, HttpCallback httpCallback) {
            this.url = url;
            this.param = param;
            this.httpCallback = httpCallback;
        }

        @Override
        protected GLResp doInBackground(Void... params) {
            return postHttpsInternal(url, param);
        }

        @Override
        protected void onPostExecute(GLResp result) {
            // A null callback makes the request fire-and-forget.
            if (httpCallback != null) {
                httpCallback.onResult(result);
            }
        }
    }

    /**
     * Each call creates a new task, since an AsyncTask instance can be executed only once.
     */
    public static void postHttps(String url, String body, HttpCallback httpCallback) {
        HttpTask httpTask = new HttpTask(url, body, httpCallback);
        httpTask.execute();
    }

    public static void postHttps(String url, Map map, HttpCallback httpCallback) {
        String body = JsonOrgUtils.map2Json(map).toString();
        postHttps(url, body, httpCallback);
    }

    /**
     * A blank URL or one the URL class rejects gives url_malformed, a non-200 status gives
     * http_not_ok with that status, a socket timeout gives a timeout error, an unknown host or any
     * other throwable gives a network error, and a 200 with an unreadable body also gives a
     * network error. Only a 200 with a readable body yields a GLResp built from the text.
     */
    static GLResp postHttpsInternal(String url, String param) {
        CLog.i("FaceDetectLog", "postHttpsInternal url=%s", url);
        if (TextUtils.isEmpty(url)) {
            return new GLResp(GLCommError.url_malformed(new NullPointerException()));
        }
        // An empty body is replaced with an empty JSON object before signing, so the signer and
        // the server receive the same JSON text.
        if (TextUtils.isEmpty(param)) {
            param = "{}";
        }
        try {
            // validate the url before signing it
            new URL(url);
        } catch (MalformedURLException malformedURLException) {
            return new GLResp(GLCommError.url_malformed(malformedURLException));
        }
        HttpURLConnection connection = null;
        try {
            // The URL string returned by Tools replaces the plain URL for the connection; the
            // nonce generated here is copied into the headers below so the signature and the
            // header carry the same value.
            HashMap map = getSignExtraInfos();
            String urlSign = Tools.getPostMethodSignatures(url, param, map);
            DLog.d(TAG, "url=" + urlSign);
            URL urlObj = new URL(urlSign);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            // Connect timeout is 15000 ms and read timeout 30000 ms; exceeding either raises
            // SocketTimeoutException, which the catch block turns into a timeout error.
            connection.setConnectTimeout(CONNECT_TIME_OUT_DEFAULT);
            connection.setReadTimeout(READ_TIME_OUT_DEFAULT);
            // Headers are rebuilt here instead of copying the sign map, so Content-Type is added,
            // User-Agent is not sent as a header by this code, and device ID and token are looked
            // up a second time.
            Map headerFields = new HashMap();
            headerFields.put("Content-Type", "application/json");
            headerFields.put("Cer-ClientType", "50");
            headerFields.put("Cer-Device", getAndroidID());

            if (!TextUtils.isEmpty(GLFaceDetectProfile.getToken())) {
                headerFields.put("Cer-Token", GLFaceDetectProfile.getToken());
            }

            headerFields.put("Cer-Version", "1.2.2");
            headerFields.put("Cer-Nonce", map.get("Cer-Nonce"));
            Iterator iter = headerFields.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                connection.setRequestProperty((String) entry.getKey(),
                        (String) entry.getValue());
                // the token value is kept out of the log
                String logValue = "Cer-Token".equals(entry.getKey()) ? "***" : (String) entry.getValue();
                DLog.d(TAG, "header " + (String) entry.getKey() + " : " + logValue);
            }
            // Every request property must be set before connect, because HttpURLConnection rejects
            // header changes once connected.
            connection.connect();

            if (!TextUtils.isEmpty(param)) {
                DLog.d(TAG, " param : " + param);
                // Closing the writer closes the connection's output stream, which completes the
                // body before the response code is requested.
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                bw.write(param);
                bw.close();
            }

            // The first getResponseCode call waits for the server's status line; later calls
            // return the stored value.
            DLog.d(TAG, " response code : " + connection.getResponseCode() + " msg : " + connection.getResponseMessage());

            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                String result = is2String(connection.getInputStream());
                if (result == null) {
                    return new GLResp(GLCommError.network(new IOException("failed to read response body")));
                }
                DLog.d(TAG, " result : " + result);
                CLog.i("FaceDetectLog", "postHttpsInternal HTTP_OK");
                return new GLResp(result);
            } else {
                CLog.i("FaceDetectLog", "postHttpsInternal HTTP_NOT_OK result=%s url=%s param=%s",
                        connection.getResponseCode(), urlObj, param);
                return new GLResp(GLCommError.http_not_ok(connection.getResponseCode()));
            }

        } catch (Throwable throwable) {
            DLog.e(TAG, throwable.toString());
            CLog.i("FaceDetectLog", "postHttpsInternal exception result=%s", throwable.toString());
            if (throwable instanceof UnknownHostException) {
                return new GLResp(GLCommError.network(throwable));
            } else if (throwable instanceof SocketTimeoutException) {
                return new GLResp(GLCommError.timeout(throwable));
            } else {
                return new GLResp(GLCommError.network(throwable));
            }
        } finally {
            // Runs on every path, including the early returns inside the try, so the connection is
            // always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Turns the raw text of the reply's result field into whatever object the caller needs;
     * transform calls it only for a successful reply that has a non-null result field.
     */
    public interface Processor {
        Object handle(String proto);
    }

    /**
     * An empty proto means the transport failed, so its comm error becomes the proto result; a
     * reply GLProtoResult judges unsuccessful is returned with no payload. For a successful reply
     * with a result field and a processor, the processed value is attached; any exception while
     * reading the field or inside the processor is printed, and the result is returned without
     * payload.
     */
    public static GLResult transform(GLResp resp, Processor processor) {
        GLProtoResult protoResult;
        if (!TextUtils.isEmpty(resp.getProto())) {
            JSONObject jo = JsonOrgUtils.createJsonObject(resp.getProto());
            protoResult = new GLProtoResult(jo);
            if (!protoResult.isSuccess()) {
                return new GLResult(protoResult);
            }
            if (jo != null) {
                try {
                    if (jo.has("result") && processor != null) {
                        String result = JsonOrgUtils.getString(jo, "result");
                        if (result != null) {
                            return new GLResult(protoResult, processor.handle(result));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            protoResult = new GLProtoResult(resp.getCommError());
        }
        return new GLResult(protoResult);
    }
}
