/*
 * Stand-in for the downloader SDK (com.dev.downloader), which no registry serves. It downloads for real over HTTP
 * (okhttp), one job at a time, each file resumed from its temp file, checked against its size and md5 and renamed to
 * its path once whole. process(json, callback) takes the SDK's calls:
 *   {"methodId":"download","downloadid","client","http_header",{..},"netlimit","callback_interval","downfile":[..]}
 *   {"methodId":"downloadcancel","client"}  cancels the client's jobs
 *   {"methodId":"downloadsetoptions","client","options":{"netlimit"}}  bytes a second, "0" for no limit
 * Codes: 0 done, 1 bad parameters, 3 cancelled, 5 storage error, 11 md5 or size mismatch, 12 HTTP error,
 * 15 network lost.
 */
package com.dev.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

public final class DownloadManager {
    public static final int CODE_OK = 0;
    public static final int CODE_PARAMS = 1;
    public static final int CODE_CANCEL = 3;
    public static final int CODE_STORAGE = 5;
    public static final int CODE_VERIFY = 11;
    public static final int CODE_HTTP = 12;
    public static final int CODE_NETWORK = 15;

    private static final String SESSION_ID = UUID.randomUUID().toString();
    private static final ExecutorService JOBS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "downloader");
        thread.setDaemon(true);
        return thread;
    });
    private static final Set<String> cancelled = ConcurrentHashMap.newKeySet();
    private static final Map<String, Long> netLimits = new ConcurrentHashMap<>();
    private static Context context;

    private DownloadManager() {
    }

    public static synchronized void init(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    /** This process's download session. */
    public static String getCurrentSessionId() {
        return SESSION_ID;
    }

    public static void process(String json, DownloadJobCallback callback) {
        JSONObject request;
        try {
            request = new JSONObject(json);
        } catch (Exception e) {
            jobEvent(callback, null, "__DOWNLOAD_PARAMS_ERROR__", CODE_PARAMS, false);
            return;
        }
        String client = request.optString("client");
        switch (request.optString("methodId")) {
            case "download":
                final BaseModel model = BaseModel.newInstance(request);
                if (model.files == null || model.files.length() == 0) {
                    jobEvent(callback, model, "__DOWNLOAD_PARAMS_ERROR__", CODE_PARAMS, false);
                    return;
                }
                cancelled.remove(client);
                JOBS.execute(() -> runJob(model, callback));
                break;
            case "downloadcancel":
                cancelled.add(client);
                break;
            case "downloadsetoptions":
                JSONObject options = request.optJSONObject("options");
                if (options != null) {
                    netLimits.put(client, BaseModel.newInstance(options).netLimit);
                }
                break;
            default:
                jobEvent(callback, null, "__DOWNLOAD_PARAMS_ERROR__", CODE_PARAMS, false);
        }
    }

    private static boolean isCancelled(BaseModel model) {
        return cancelled.contains(model.client);
    }

    private static void runJob(BaseModel model, DownloadJobCallback callback) {
        jobEvent(callback, model, "__DOWNLOAD_START__", CODE_OK, false);
        int firstError = CODE_OK;
        for (short i = 0; i < model.files.length(); i++) {
            JSONObject fileJson = model.files.optJSONObject(i);
            if (fileJson == null) {
                continue;
            }
            DownFile file = DownFile.newInstance(model, fileJson, i);
            int code = isCancelled(model) ? CODE_CANCEL : download(model, file, callback);
            if (firstError == CODE_OK) {
                firstError = code;
            }
            JSONObject event = fileEvent(model, file, "task");
            put(event, "code", code);
            put(event, "finished", code == CODE_OK);
            if (callback != null) {
                callback.onFinish(event);
            }
        }
        if (firstError == CODE_CANCEL) {
            jobEvent(callback, model, "__DOWNLOAD_CANCEL__", CODE_CANCEL, false);
        }
        jobEvent(callback, model, "__DOWNLOAD_END__", firstError, firstError == CODE_OK);
    }

    private static int download(BaseModel model, DownFile file, DownloadJobCallback callback) {
        if (file.dlFinished() && verify(file, new File(file.filepath))) {
            return CODE_OK;
        }
        File tmp = new File(file.tmpfilepath);
        File parent = tmp.getParentFile();
        if (TextUtils.isEmpty(file.targeturl) || TextUtils.isEmpty(file.filepath)) {
            return CODE_PARAMS;
        }
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return CODE_STORAGE;
        }
        long done = file.tmpFileLength();
        Request.Builder builder = new Request.Builder().url(file.targeturl);
        for (Map.Entry<String, String> header : model.headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (done > 0) {
            builder.header("Range", "bytes=" + done + "-");
        }
        try (Response response = DownloadClient.getClient(null).newCall(builder.build()).execute()) {
            if (response.code() != 200 && response.code() != 206) {
                return CODE_HTTP;
            }
            boolean append = response.code() == 206;
            if (!append) {
                done = 0;
            }
            long size = file.size > 0 ? file.size : done + Math.max(0, response.body().contentLength());
            try (InputStream in = response.body().byteStream();
                 OutputStream out = openTemp(tmp, append)) {
                if (out == null) {
                    return CODE_STORAGE;
                }
                byte[] buffer = new byte[16 * 1024];
                long lastEvent = 0;
                long started = System.currentTimeMillis();
                long startBytes = done;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isCancelled(model)) {
                        return CODE_CANCEL;
                    }
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        return CODE_STORAGE;
                    }
                    done += n;
                    long now = System.currentTimeMillis();
                    if (callback != null && (now - lastEvent >= model.callbackInterval || done == size)) {
                        lastEvent = now;
                        JSONObject event = fileEvent(model, file, "task");
                        put(event, "size", size);
                        put(event, "bytes", done);
                        callback.onProgress(event);
                    }
                    throttle(model, done - startBytes, now - started);
                }
            }
        } catch (IOException e) {
            return CODE_NETWORK;
        }
        File dest = new File(file.filepath);
        if (!verify(file, tmp)) {
            tmp.delete();
            return CODE_VERIFY;
        }
        dest.delete();
        return tmp.renameTo(dest) ? CODE_OK : CODE_STORAGE;
    }

    private static OutputStream openTemp(File tmp, boolean append) {
        try {
            return new FileOutputStream(tmp, append);
        } catch (IOException e) {
            return null;
        }
    }

    /** Sleeps while more bytes than the client's net limit allows have come in. */
    private static void throttle(BaseModel model, long bytes, long millis) {
        Long limit = netLimits.get(model.client);
        long perSecond = limit != null && limit > 0 ? limit : model.netLimit;
        if (perSecond <= 0) {
            return;
        }
        long due = bytes * 1000 / perSecond - millis;
        if (due > 0) {
            try {
                Thread.sleep(Math.min(due, 1000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static boolean verify(DownFile file, File data) {
        if (file.size > 0 && data.length() != file.size) {
            return false;
        }
        return TextUtils.isEmpty(file.md5) || file.md5.equalsIgnoreCase(md5(data));
    }

    private static String md5(File file) {
        try (InputStream in = new java.io.FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static JSONObject fileEvent(BaseModel model, DownFile file, String type) {
        JSONObject event = new JSONObject();
        put(event, "type", type);
        put(event, "downloadid", model.downloadId);
        put(event, "filename", new File(file.filepath).getName());
        put(event, "filepath", file.filepath);
        put(event, "size", file.size);
        return event;
    }

    private static void jobEvent(DownloadJobCallback callback, BaseModel model, String name, int code,
                                 boolean finished) {
        if (callback == null) {
            return;
        }
        JSONObject event = new JSONObject();
        put(event, "type", "job");
        put(event, "downloadid", model == null ? "" : model.downloadId);
        put(event, "filename", name);
        put(event, "filepath", "");
        put(event, "code", code);
        put(event, "finished", finished);
        callback.onFinish(event);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception ignored) {
            // keys are never null
        }
    }
}
