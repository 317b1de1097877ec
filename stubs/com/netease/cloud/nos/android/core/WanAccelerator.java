/*
 * Stand-in for the NOS upload SDK's (com.netease.cloud.nos.android) uploader. It uploads the file for real, in
 * chunks, to the NOS upload server at uploadServer (a placeholder host; a setting points it elsewhere):
 * POST {uploadServer}/{bucket}/{object}?offset=..&complete=..&context=.. with the upload token in "x-nos-token" and
 * the user metadata as "x-nos-meta-" headers. The callbacks come on the main thread.
 */
package com.netease.cloud.nos.android.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.cloud.nos.android.exception.InvalidParameterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class WanAccelerator {
    public static String uploadServer = "https://nos-upload.example";
    private static final int CHUNK = 32 * 1024;
    private static AcceleratorConf conf;

    /**
     * The conf is kept, but nothing in this stub reads it again, unlike the SDK, where the conf's
     * settings (such as the monitor thread) affect uploads.
     */
    public static void setConf(AcceleratorConf acceleratorConf) {
        conf = acceleratorConf;
    }

    public static UploadTaskExecutor putFileByHttps(Context context, final File file, final Object fileParam,
                                                    final String uploadContext, final WanNOSObject object,
                                                    final Callback callback) throws InvalidParameterException {
        if (file == null || !file.isFile()) {
            throw new InvalidParameterException("file does not exist");
        }
        if (object == null || TextUtils.isEmpty(object.bucket) || TextUtils.isEmpty(object.object)
                || TextUtils.isEmpty(object.uploadToken)) {
            throw new InvalidParameterException("bucket, object and upload token are needed");
        }
        final UploadTaskExecutor executor = new UploadTaskExecutor();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When no saved context is given, this stub makes up a random UUID, unlike NOS,
                // where the upload server hands out the context for a new upload.
                final String newContext = uploadContext != null ? uploadContext : UUID.randomUUID().toString();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadContextCreate(fileParam, uploadContext, newContext);
                    }
                });
                final CallRet ret = upload(file, fileParam, newContext, object, callback, executor, main);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (executor.canceled) {
                            callback.onCanceled(ret);
                        } else if (ret.getHttpCode() == 200) {
                            callback.onSuccess(ret);
                        } else {
                            callback.onFailure(ret);
                        }
                    }
                });
            }
        }, "nos-upload").start();
        return executor;
    }

    private static CallRet upload(File file, final Object fileParam, String uploadContext, WanNOSObject object,
                                  final Callback callback, UploadTaskExecutor executor, Handler main) {
        final long total = file.length();
        long offset = 0;
        String response = "";
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[CHUNK];
            do {
                if (executor.canceled) {
                    return new CallRet(fileParam, 0, "canceled");
                }
                int read = Math.max(0, in.read(buffer));
                boolean complete = offset + read >= total;
                URL url = new URL(uploadServer + "/" + object.bucket + "/" + URLEncoder.encode(object.object, "UTF-8")
                        + "?offset=" + offset + "&complete=" + complete + "&context=" + uploadContext);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("x-nos-token", object.uploadToken);
                if (object.contentType != null) {
                    connection.setRequestProperty("Content-Type", object.contentType);
                }
                if (object.userMetadata != null) {
                    for (Map.Entry<String, String> entry : object.userMetadata.entrySet()) {
                        connection.setRequestProperty("x-nos-meta-" + entry.getKey(), entry.getValue());
                    }
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(buffer, 0, read);
                }
                int code = connection.getResponseCode();
                InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                response = body == null ? "" : read(body);
                connection.disconnect();
                if (code != 200) {
                    return new CallRet(fileParam, code, response);
                }
                offset += read;
                final long sent = offset;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProcess(fileParam, sent, total);
                    }
                });
            } while (offset < total);
            return new CallRet(fileParam, 200, response);
        } catch (Exception e) {
            return new CallRet(fileParam, 400, String.valueOf(e));
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
