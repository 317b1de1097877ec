/*
 * Forwards every detection, callback and property call to one NgDetectLib instance per proxy. The
 * static block first tries to load the "ngdetect-jni-lib" native library once per class load. The
 * Context constructor stores the app's files directory path under the "cache_file_path" property.
 */
package com.netease.ngdetect.jni;

import android.content.Context;
import android.util.Log;

import com.netease.ngdetect.jni.listener.SetLogHookCallback;
import com.netease.ngdetect.jni.listener.UploadDataCallback;

public class DetectProxy {
    /** The native library's work, done by its stand-in. */
    private final NgDetectLib lib = new NgDetectLib();

    static {
        try {
            // A load failure is only logged, so the class still initializes; the library's work is
            // done by its stand-in.
            System.loadLibrary("ngdetect-jni-lib");
        } catch (Throwable e) {
            Log.d("DetectProxy", "loadLibrary ngdetect-jni-lib failed: " + e.getMessage());
        }
    }

    public DetectProxy() {
    }

    public DetectProxy(Context context) {
        // A null context or a failing property write is logged, so construction still completes
        // without a cache path.
        try {
            // 设置缓存目录
            setPropStr("cache_file_path", context.getFilesDir().getAbsolutePath());
        } catch (Exception e) {
            Log.d("DetectProxy", "init" + " set cache_file_path failed: " + e.getMessage());
        }
    }

    public void diagnose(int requestType, String requestData) {
        lib.diagnose(requestType, requestData);
    }

    public void detectInit(String host, String appID, boolean isDebugModel) {
        lib.detectInit(host, appID, isDebugModel);
    }

    public void setUploadCallback(UploadDataCallback callback) {
        lib.setUploadCallback(callback);
    }

    public void setLogHook(SetLogHookCallback callback) {
        lib.setLogHook(callback);
    }

    public void setPropStr(String key, String value) {
        lib.setPropStr(key, value);
    }

    public String getPropStr(String key) {
        return lib.getPropStr(key);
    }

}
