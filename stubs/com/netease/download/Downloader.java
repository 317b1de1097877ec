/*
 * Stand-in for the UniSDK downloader (com.netease.download, outside code that is not served), the instance that
 * SdkMgr.getDLInst() hands out. extendFunc takes the game's request, {"methodId":"download", "type", "downfile":
 * [{"targeturl", "filepath", "hash" (MD5, may be empty), "size"}], "callback_interval" (ms)}, and downloads the files
 * one after the other over HTTP on a worker thread. The callback gets onFinish {"filename":"__DOWNLOAD_START__"}, then
 * onProgress {"progress": share of the bytes} at most once an interval, onFinish {"code" (0 whole, 1 failed or wrong
 * hash), "type", "filename" (the file path), "filebytes" for the type "task"} a file, and onFinish
 * {"filename":"__DOWNLOAD_END__"} with code 0, or 12 when {"methodId":"cancel"} stopped the run.
 */
package com.netease.download;

import android.content.Context;
import android.util.Log;

import com.netease.download.listener.DownloadListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader {
    private static final String TAG = "Downloader";
    private static final int CODE_OK = 0;
    private static final int CODE_FAILED = 1;
    private static final int CODE_CANCELLED = 12;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    private volatile DownloadListener callback;
    private volatile boolean cancelled;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDownloadCallback(DownloadListener callback) {
        this.callback = callback;
    }

    public void extendFunc(String json) {
        try {
            final JSONObject request = new JSONObject(json);
            String methodId = request.optString("methodId");
            if ("download".equals(methodId)) {
                cancelled = false;
                worker.execute(() -> download(request));
            } else if ("cancel".equals(methodId)) {
                cancelled = true;
            } else {
                Log.e(TAG, "unknown methodId: " + methodId);
            }
        } catch (Exception e) {
            Log.e(TAG, "bad request: " + e);
        }
    }

    private void download(JSONObject request) {
        JSONArray files = request.optJSONArray("downfile");
        files = files == null ? new JSONArray() : files;
        long interval = request.optLong("callback_interval", 500);
        long total = 0;
        for (int i = 0; i < files.length(); i++) {
            total += files.optJSONObject(i).optLong("size");
        }
        finish("__DOWNLOAD_START__", CODE_OK, request, null);
        long[] done = {0, 0};
        for (int i = 0; i < files.length() && !cancelled; i++) {
            JSONObject file = files.optJSONObject(i);
            String path = file.optString("filepath");
            byte[] bytes = null;
            int code = CODE_FAILED;
            try {
                bytes = fetch(file.optString("targeturl"), path, total, interval, done);
                String hash = file.optString("hash");
                String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
                code = hash.isEmpty() || hash.equalsIgnoreCase(md5) ? CODE_OK : CODE_FAILED;
            } catch (Exception e) {
                Log.e(TAG, "download of " + path + " failed: " + e);
            }
            if (!cancelled) {
                finish(path, code, request, "task".equals(request.optString("type")) ? bytes : null);
            }
        }
        finish("__DOWNLOAD_END__", cancelled ? CODE_CANCELLED : CODE_OK, request, null);
    }

    /** Downloads url into path and returns its bytes; done holds the bytes of the run so far and the last report's time. */
    private byte[] fetch(String url, String path, long total, long interval, long[] done) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0 && !cancelled; ) {
                out.write(buffer, 0, n);
                bytes.write(buffer, 0, n);
                done[0] += n;
                long now = System.currentTimeMillis();
                if (now - done[1] >= interval && callback != null) {
                    done[1] = now;
                    callback.onProgress(new JSONObject().put("progress", total > 0 ? (double) done[0] / total : 0));
                }
            }
        } finally {
            connection.disconnect();
        }
        return bytes.toByteArray();
    }

    private void finish(String filename, int code, JSONObject request, byte[] bytes) {
        DownloadListener listener = callback;
        if (listener == null) {
            return;
        }
        try {
            listener.onFinish(new JSONObject().put("code", code).put("type", request.optString("type"))
                    .put("filename", filename).putOpt("filebytes", bytes));
        } catch (Exception e) {
            Log.e(TAG, "callback failed: " + e);
        }
    }
}
