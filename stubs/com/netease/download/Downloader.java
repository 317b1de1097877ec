/*
 * Stand-in for the UniSDK downloader (com.netease.download, outside code that is not served), the instance that
 * SdkMgr.getDLInst() hands out. extendFunc takes the game's request, {"methodId":"download", "type", "downfile":
 * [{"targeturl", "filepath", "hash" (MD5, may be empty), "size"}], "callback_interval" (ms)}, and hands it as one job
 * to the downloader SDK's stand-in (com.dev.downloader.DownloadManager), which downloads the files one after the other
 * and puts each at its path only when it is whole. The callback gets onFinish {"filename":"__DOWNLOAD_START__"}, then
 * onProgress {"progress": share of the bytes} at most once an interval, onFinish {"code" (0 whole, 1 failed or wrong
 * hash), "type", "filename" (the file path), "filebytes" for the type "task"} a file, and onFinish
 * {"filename":"__DOWNLOAD_END__"} with code 0, or 12 when {"methodId":"cancel"} stopped the run.
 */
package com.netease.download;

import android.content.Context;
import android.util.Log;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;
import com.netease.download.listener.DownloadListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public class Downloader {
    private static final String TAG = "Downloader";
    private static final String CLIENT = "unisdk_download";
    private static final int CODE_OK = 0;
    private static final int CODE_FAILED = 1;
    private static final int CODE_CANCELLED = 12;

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
                download(request.put("client", CLIENT));
            } else if ("cancel".equals(methodId)) {
                cancelled = true;
                DownloadManager.process(new JSONObject().put("methodId", "downloadcancel").put("client", CLIENT)
                        .toString(), null);
            } else {
                Log.e(TAG, "unknown methodId: " + methodId);
            }
        } catch (Exception e) {
            Log.e(TAG, "bad request: " + e);
        }
    }

    private void download(final JSONObject request) {
        JSONArray files = request.optJSONArray("downfile");
        long size = 0;
        for (int i = 0; files != null && i < files.length(); i++) {
            size += files.optJSONObject(i).optLong("size");
        }
        final long total = size;
        final boolean withBytes = "task".equals(request.optString("type"));
        DownloadManager.process(request.toString(), new DownloadJobCallback() {
            /** The bytes of the files done so far. */
            private long done;

            @Override
            public void onProgress(JSONObject info) {
                DownloadListener listener = callback;
                if (listener != null) {
                    try {
                        listener.onProgress(new JSONObject().put("progress",
                                total > 0 ? (double) (done + info.optLong("bytes")) / total : 0));
                    } catch (Exception e) {
                        Log.e(TAG, "callback failed: " + e);
                    }
                }
            }

            @Override
            public void onFinish(JSONObject info) {
                String name = info.optString("filename");
                if ("job".equals(info.optString("type"))) {
                    if ("__DOWNLOAD_START__".equals(name)) {
                        finish(name, CODE_OK, request, null);
                    } else if (!"__DOWNLOAD_CANCEL__".equals(name)) {
                        finish("__DOWNLOAD_END__", cancelled ? CODE_CANCELLED : CODE_OK, request, null);
                    }
                    return;
                }
                done += info.optLong("size");
                if (!cancelled) {
                    boolean whole = info.optInt("code") == DownloadManager.CODE_OK;
                    String path = info.optString("filepath");
                    finish(path, whole ? CODE_OK : CODE_FAILED, request, whole && withBytes ? read(path) : null);
                }
            }
        });
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            Log.e(TAG, "read of " + path + " failed: " + e);
            return null;
        }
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
