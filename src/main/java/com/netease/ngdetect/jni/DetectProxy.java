package com.netease.ngdetect.jni;

import android.content.Context;
import android.util.Log;

import com.netease.ngdetect.jni.listener.SetLogHookCallback;
import com.netease.ngdetect.jni.listener.UploadDataCallback;

public class DetectProxy {

    static {
        try {
            // A load failure is only logged, so the class still initializes; any native method
            // called afterwards throws UnsatisfiedLinkError.
            System.loadLibrary("ngdetect-jni-lib");
        } catch (Throwable e) {
            Log.d("DetectProxy", "loadLibrary ngdetect-jni-lib failed: " + e.getMessage());
        }
    }

    public DetectProxy() {
    }

    public DetectProxy(Context context) {
        // An exception here is only logged, so the proxy is still constructed without a cache
        // path.
        try {
            // 设置缓存目录
            setPropStr("cache_file_path", context.getFilesDir().getAbsolutePath());
        } catch (Exception e) {
            Log.d("DetectProxy", "init" + " set cache_file_path failed: " + e.getMessage());
        }
    }

    public native void diagnose(int requestType, String requestData);

    public native void detectInit(String host, String appID, boolean isDebugModel);

    public native void setUploadCallback(UploadDataCallback callback);

    public native void setLogHook(SetLogHookCallback callback);

    public native void setPropStr(String key, String value);

    public native String getPropStr(String key);

}
