/*
 * Stand-in for the native network-diagnosis library (libngdetect-jni-lib) behind DetectProxy, which is not part of
 * this project. A diagnosis resolves the hosts of the upload and game-status domains and times a connection to
 * each, then posts the result, with the props it was given, to the upload domain (custom_upload_domain, a
 * placeholder host until set) at /upload, and tells the upload callback how that went. The result's keys are the
 * stand-in's own.
 */
package com.netease.ngdetect.jni;

import com.netease.ngdetect.jni.listener.SetLogHookCallback;
import com.netease.ngdetect.jni.listener.UploadDataCallback;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NgDetectLib {
    private static final String DEFAULT_UPLOAD_DOMAIN = "https://ngdetect-upload.example";
    private final Map<String, String> props = new ConcurrentHashMap<>();
    private UploadDataCallback uploadCallback;
    private SetLogHookCallback logHook;

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public void detectInit(String product, String groupId, boolean oversea) {
        props.put("product", product == null ? "" : product);
        props.put("group_id", groupId);
        props.put("oversea", oversea ? "1" : "0");
        log("init " + product + " " + groupId + " " + oversea);
    }

    public void setUploadCallback(UploadDataCallback callback) {
        uploadCallback = callback;
    }

    public void setLogHook(SetLogHookCallback callback) {
        logHook = callback;
    }

    /** Runs on its own thread, as the library does. */
    public void diagnose(final int requestType, final String requestData) {
        new Thread(() -> {
            String upload = props.containsKey("custom_upload_domain") ? props.get("custom_upload_domain")
                    : DEFAULT_UPLOAD_DOMAIN;
            try {
                JSONObject result = new JSONObject().put("scene", requestType).put("request", requestData)
                        .put("props", new JSONObject(props));
                JSONObject hosts = new JSONObject();
                for (String domain : new String[]{upload, props.get("custom_game_status_domain")}) {
                    if (domain != null) {
                        hosts.put(domain, probe(new URL(domain)));
                    }
                }
                result.put("hosts", hosts);
                HttpURLConnection conn = (HttpURLConnection) new URL(upload + "/upload").openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(result.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                conn.disconnect();
                log("upload " + code);
                report(code == 200, String.valueOf(code), "");
            } catch (Exception e) {
                log("upload failed: " + e);
                report(false, "-1", String.valueOf(e));
            }
        }, "ngdetect-diagnose").start();
    }

    /** The host's address and the time to connect to it, or the error. */
    private static JSONObject probe(URL url) throws Exception {
        JSONObject probe = new JSONObject();
        try {
            InetAddress address = InetAddress.getByName(url.getHost());
            int port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, port), 3000);
            }
            probe.put("ip", address.getHostAddress()).put("connect_ms", (System.nanoTime() - start) / 1000000);
        } catch (Exception e) {
            probe.put("error", String.valueOf(e));
        }
        return probe;
    }

    private void report(boolean success, String code, String message) {
        if (uploadCallback != null) {
            uploadCallback.upload(success, code, message);
        }
    }

    private void log(String msg) {
        if (logHook != null) {
            logHook.send(msg);
        }
    }
}
